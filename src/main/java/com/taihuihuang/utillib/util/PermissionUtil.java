/*
 * Wraps an XXPermissions request so that callback.onHasPermissions runs only once every listed
 * permission is granted. A partial grant or any denial shows message as a short toast instead.
 */
package com.taihuihuang.utillib.util;

import android.content.Context;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

public class PermissionUtil {

    public interface PermissionCallback {
        void onHasPermissions();
    }

    /** 全部授权后执行 callback，否则提示 message */
    public static void hasPermissions(Context context, String[] permissions, String message, PermissionCallback callback) {
        XXPermissions.with(context).permission(permissions).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // all is false when only part of the list was granted.
                if (all) {
                    callback.onHasPermissions();
                } else {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
