/*
 * Shows short centered toasts through a stored application context; init must run first, as
 * MApp.onCreate does, or sContext is null.
 */
package cn.frank.lib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/** 屏幕中间的提示，使用 init 时传入的应用 context */
public class ToastUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showMidleToast(String msg) {
        Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
