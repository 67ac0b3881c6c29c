package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.util.Log;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

/**
 * Stand-in for RxPermissions (not served): asks the system through the XXPermissions stand-in and
 * emits one value, true only when every permission is granted.
 */
public class RxPermissions {

    private final Activity mActivity;
    private boolean mLogging;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    /**
     * Unlike RxPermissions, which requests through a fragment it attaches, this stub passes the
     * request to XXPermissions on subscription and emits once.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            if (mLogging) {
                Log.d("RxPermissions", "request " + Arrays.toString(permissions));
            }
            XXPermissions.with(mActivity).permission(permissions).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> granted, boolean all) {
                    emitter.onNext(all);
                    emitter.onComplete();
                }

                @Override
                public void onDenied(List<String> denied, boolean never) {
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            });
        });
    }
}
