/*
 * Login guard for actions: returns whether the user is logged in, and shows 请先登录 through
 * CustomerToast when not.
 */
package com.weltario.tuse.utils;

import android.content.Context;

import com.weltario.tuse.common.UserDataCacheManager;
import com.weltario.tuse.widget.view.CustomerToast;

public class CommonBizUtils {

    /** 已登录返回 true，未登录时提示先登录并返回 false */
    public static boolean isLogin(Context context) {
        if (UserDataCacheManager.getInstance().isLogin()) {
            return true;
        }
        CustomerToast.showToast(context, "请先登录", false);
        return false;
    }
}
