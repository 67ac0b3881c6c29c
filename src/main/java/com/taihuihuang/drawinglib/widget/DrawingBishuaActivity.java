/*
 * Drawing screen titled 笔刷 whose pen is 24 pixels wide instead of the default 8.
 */
package com.taihuihuang.drawinglib.widget;

import android.os.Bundle;

import com.taihuihuang.drawinglib.Drawing2Activity;

/** 笔刷画板：粗笔刷 */
public class DrawingBishuaActivity extends Drawing2Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText("笔刷");
        drawingView.setStrokeWidth(24f);
    }
}
