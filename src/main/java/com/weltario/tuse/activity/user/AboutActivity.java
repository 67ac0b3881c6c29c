/*
 * Shows the app name and the versionName from the package manager, or the lookup exception's
 * message when the app's own package is not found.
 */
package com.weltario.tuse.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weltario.tuse.R;

/** 关于我们：应用名和版本号 */
public class AboutActivity extends FragmentActivity {

    @BindView(R.id.act_about_tv_name)
    TextView tvName;
    @BindView(R.id.act_about_tv_version)
    TextView tvVersion;

    /**
     * Plain launcher with no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);
        ButterKnife.bind(this);
        tvName.setText(R.string.app_name);
        try {
            // Flag 0 asks for basic package info only, which already includes versionName.
            tvVersion.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setText(e.getMessage());
        }
    }
}
