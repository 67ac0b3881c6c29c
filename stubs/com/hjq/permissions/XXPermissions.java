package com.hjq.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for XXPermissions (not served): MANAGE_EXTERNAL_STORAGE counts as granted when the app is
 * an external storage manager and is asked for on the system's "all files access" page, the others
 * through the runtime prompt; the callback hears the state on return.
 */
public final class XXPermissions {

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    /** The real library checks the manifest against it; this stand-in checks no manifest. */
    public static void setScopedStorage(boolean scopedStorage) {
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    private boolean isGranted() {
        for (String permission : mPermissions) {
            boolean granted = Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                    ? Environment.isExternalStorageManager()
                    : ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                return false;
            }
        }
        return true;
    }

    public void request(OnPermissionCallback callback) {
        if (isGranted()) {
            callback.onGranted(mPermissions, true);
            return;
        }
        ActivityResultRegistry registry = ((ComponentActivity) mContext).getActivityResultRegistry();
        String key = "XXPermissions" + System.identityHashCode(this);
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        Runnable onReturn = () -> {
            launcher[0].unregister();
            if (isGranted()) {
                callback.onGranted(mPermissions, true);
            } else {
                // Unlike XXPermissions, which splits granted and denied lists and flags permanent
                // denial, this stub passes the whole list with never always false.
                callback.onDenied(mPermissions, false);
            }
        };
        // With MANAGE_EXTERNAL_STORAGE listed, this stub opens only the all-files page and never
        // prompts for the others, unlike XXPermissions, which requests both.
        if (mPermissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            ActivityResultLauncher<Intent> settings = registry.register(key,
                    new ActivityResultContracts.StartActivityForResult(), result -> onReturn.run());
            launcher[0] = settings;
            settings.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + mContext.getPackageName())));
        } else {
            ActivityResultLauncher<String[]> prompt = registry.register(key,
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> onReturn.run());
            launcher[0] = prompt;
            prompt.launch(mPermissions.toArray(new String[0]));
        }
    }
}
