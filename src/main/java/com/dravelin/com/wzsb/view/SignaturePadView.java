/*
 * A View records one Path from touch events and draws it over a solid background colour. The same
 * onDraw renders both the screen and the bitmap that save writes. Each gesture adds to the path,
 * so strokes pile up until clear resets it. touched records whether a down, move or up event has
 * reached the path. save renders at the view's current size and can crop the picture to the path's
 * bounds.
 */
package com.dravelin.com.wzsb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签名板: draws the finger's strokes and saves them as a PNG.
 */
public class SignaturePadView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mBackColor = Color.TRANSPARENT;
    private float mLastX, mLastY;
    private boolean touched = false;

    public SignaturePadView(Context context) {
        this(context, null);
    }

    public SignaturePadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(8);
    }

    public void setBackColor(int color) {
        mBackColor = color;
        invalidate();
    }

    public void setPaintWidth(int width) {
        mPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setPenColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Whether anything has been drawn since the pad was made or cleared.
     */
    public boolean getTouched() {
        return touched;
    }

    public void clear() {
        mPath.reset();
        touched = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackColor);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Smooths the line by using the previous point as the control point and the
                // midpoint of the previous and current points as the end. For example, from a down
                // at (20,20) a move to (120,80) ends the curve at (70,50).
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Ends the stroke with a straight segment from the last midpoint to the point
                // where the finger lifts.
                mPath.lineTo(x, y);
                break;
            // Other actions, such as those of a second finger, are consumed without drawing and
            // leave touched unchanged.
            default:
                return true;
        }
        mLastX = x;
        mLastY = y;
        touched = true;
        invalidate();
        return true;
    }

    /**
     * Writes the pad as a PNG to path. With clearBlank the picture is cut to the strokes, keeping
     * blankSize pixels of margin around them.
     */
    public void save(String path, boolean clearBlank, int blankSize) throws IOException {
        // At least 1x1, because createBitmap throws on a zero size, as it would before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Uses the same drawing as the screen, so a transparent background gives a transparent
        // PNG.
        onDraw(new Canvas(bitmap));
        if (clearBlank && touched) {
            RectF bounds = new RectF();
            mPath.computeBounds(bounds, true);
            // Half the stroke width is added so that the stroke's outer edge isn't cut off. With
            // width 8 and blankSize 10 the margin is 14px.
            float margin = mPaint.getStrokeWidth() / 2 + blankSize;
            Rect crop = new Rect((int) Math.floor(bounds.left - margin), (int) Math.floor(bounds.top - margin),
                    (int) Math.ceil(bounds.right + margin), (int) Math.ceil(bounds.bottom + margin));
            // intersect trims the crop to the bitmap. If the two don't overlap it returns false,
            // and the whole picture is kept.
            if (crop.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
                bitmap = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
            }
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even when compress throws.
            out.close();
        }
    }
}
