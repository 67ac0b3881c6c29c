/*
 * Freehand canvas: each touch-down starts a new Path in mPaths, moves extend the newest one, and
 * onDraw repaints white, then strokes every path with one shared Paint. save renders the same view
 * into a bitmap and writes it as a PNG under the works directory that MineZuoPinctivity lists.
 */
package com.taihuihuang.drawinglib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** 画布：手指画线，保存为 PNG 作品 */
public class DrawingView extends View {

    private final List<Path> mPaths = new ArrayList<>();
    /**
     * Shared by all paths, so setStrokeWidth also changes strokes already drawn at the next
     * redraw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(8f);
    }

    /** 作品目录，在公共图片目录下 */
    public static File getWorksDir() {
        // Pictures/tuse in public external storage; only the path is built here, and save creates
        // the directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "tuse");
    }

    public void setStrokeWidth(float width) {
        mPaint.setStrokeWidth(width);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            mPaths.add(path);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mPaths.isEmpty()) {
            mPaths.get(mPaths.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        for (Path path : mPaths) {
            canvas.drawPath(path, mPaint);
        }
    }

    /** 把画保存到作品目录 */
    public File save() throws IOException {
        // Needs a laid-out view; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File dir = getWorksDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建作品目录 " + dir);
        }
        // createTempFile picks a unique name starting with work_ and ending in .png, so one save
        // never overwrites another.
        File file = File.createTempFile("work_", ".png", dir);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
