/*
 * A static helper that shows a plain Android toast, long when isLong is true and short otherwise.
 */
package com.weltario.tuse.widget.view;

import android.content.Context;
import android.widget.Toast;

public class CustomerToast {

    /** @param isLong 是否长时间显示 */
    public static void showToast(Context context, String msg, boolean isLong) {
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
