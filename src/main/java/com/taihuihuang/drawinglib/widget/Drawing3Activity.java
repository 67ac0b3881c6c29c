/*
 * Drawing screen whose title is the mode string that start puts in the intent extra.
 */
package com.taihuihuang.drawinglib.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taihuihuang.drawinglib.Drawing2Activity;

/** 按模式（跟踪、形状）打开的画板 */
public class Drawing3Activity extends Drawing2Activity {

    private static final String EXTRA_MODE = "mode";

    public static void start(Context context, String mode) {
        context.startActivity(new Intent(context, Drawing3Activity.class).putExtra(EXTRA_MODE, mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the parent has bound views and set its own title, so this text replaces it.
        tvTitle.setText(getIntent().getStringExtra(EXTRA_MODE));
    }
}
