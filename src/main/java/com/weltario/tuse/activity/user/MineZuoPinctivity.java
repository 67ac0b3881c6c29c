/*
 * Lists the PNG files in the drawing works directory and shows them in a grid, each cell loading
 * its file through CommonImageLoader. tvEmpty is shown when there are none.
 */
package com.weltario.tuse.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.frank.lib.imageloader.CommonImageLoader;

import com.taihuihuang.drawinglib.widget.DrawingView;
import com.weltario.tuse.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 我的作品：作品目录里保存的画 */
public class MineZuoPinctivity extends FragmentActivity {

    @BindView(R.id.act_mine_zuopin_gv)
    GridView gvWorks;
    @BindView(R.id.act_mine_zuopin_tv_empty)
    TextView tvEmpty;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MineZuoPinctivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mine_zuopin);
        ButterKnife.bind(this);
        // listFiles returns null when the directory does not exist or cannot be read, which
        // becomes an empty list; file order is not guaranteed.
        File[] files = DrawingView.getWorksDir().listFiles((dir, name) -> name.endsWith(".png"));
        // Arrays.asList is fixed-size, so adding to or removing from the adapter would throw.
        List<File> works = files == null ? new ArrayList<>() : Arrays.asList(files);
        gvWorks.setEmptyView(tvEmpty);
        // Resource id 0 is never inflated, because getView builds its own ImageView.
        gvWorks.setAdapter(new ArrayAdapter<File>(this, 0, works) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // Recycled cells keep their layout; only new ones get the 320-pixel height and
                // center crop.
                if (imageView == null) {
                    imageView = new ImageView(getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                // Glide loads the local file path, and reusing a cell replaces its earlier
                // request.
                CommonImageLoader.getInstance().load(getItem(position).getAbsolutePath()).into(imageView);
                return imageView;
            }
        });
    }
}
