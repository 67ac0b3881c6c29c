/*
 * Basic drawing screen that binds the title and DrawingView. The save button writes the picture to
 * a PNG and reports either its path or the IOException message in a toast.
 */
package com.taihuihuang.drawinglib;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.taihuihuang.drawinglib.widget.DrawingView;
import com.weltario.tuse.R;

import java.io.IOException;

public class Drawing2Activity extends FragmentActivity {

    @BindView(R.id.act_drawing_tv_title)
    protected TextView tvTitle;
    @BindView(R.id.act_drawing_view)
    protected DrawingView drawingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drawing);
        ButterKnife.bind(this);
        // Subclasses overwrite this title after calling super.onCreate.
        tvTitle.setText("简单");
    }

    @OnClick(R.id.act_drawing_tv_save)
    public void onSaveClicked() {
        try {
            // save encodes and writes the file on the main thread.
            Toast.makeText(this, "已保存到 " + drawingView.save().getPath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "保存失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
