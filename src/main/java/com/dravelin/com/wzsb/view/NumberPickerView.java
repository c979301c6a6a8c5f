/*
 * A custom View draws a wheel of strings and turns touch into changes of the picked value.
 * refreshByNewDisplayedValues sets the texts and the range, and setValue and getValue read and
 * write the pick quietly. step is the one place where user input moves the pick and calls the
 * listener. onTouchEvent adds drag distance to mOffset and turns each half row of it into a step.
 * onDraw paints the rows around mValue shifted by mOffset, and release or cancel sets mOffset back
 * to 0 so that the rows snap into place. mMinValue is only ever set to 0.
 */
package com.dravelin.com.wzsb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A wheel of texts showing five rows, the middle one picked. Dragging moves it row by row and a
 * tap on a row picks that row; each change is handed to the listener. Values run from 0 to the
 * number of texts minus one.
 */
public class NumberPickerView extends View {

    private static final int SHOWN_ROWS = 5;

    private String[] mDisplayedValues;
    private int mMinValue = 0;
    private int mMaxValue = 0;
    private int mValue = 0;
    private boolean mWrap = true;
    private OnValueChangeListener mListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40dp in pixels. It sets the measured size, the spacing of the rows and the drag distance per
     * step.
     */
    private final int mRowHeight;
    /**
     * A finger that stays within this distance of the down point counts as a tap, not a drag.
     */
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    // How far the rows are dragged from their resting place, less than one row.
    private float mOffset;
    /**
     * Set once the current gesture has moved past mTouchSlop. On release it decides between a drag
     * and a tap.
     */
    private boolean mDragging;

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRowHeight = (int) (40 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setStrokeWidth(density);
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mListener = listener;
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    public void setWrapSelectorWheel(boolean wrap) {
        mWrap = wrap;
    }

    /**
     * Shows the new texts; the picked value stays where it was, within the new range.
     */
    public void refreshByNewDisplayedValues(String[] values) {
        mDisplayedValues = values;
        mMinValue = 0;
        // A null or empty array still gives the range 0..0, so the row count in step and onDraw
        // never falls to zero. onDraw and onTouchEvent check for the empty case themselves.
        mMaxValue = values == null || values.length == 0 ? 0 : values.length - 1;
        // For example, a pick of 7 with five new texts becomes 4.
        mValue = Math.max(mMinValue, Math.min(mMaxValue, mValue));
        invalidate();
    }

    /**
     * Picks a value without telling the listener; one out of the range is brought into it.
     */
    public void setValue(int value) {
        // Before any texts are set the range is 0..0, so every value becomes 0.
        mValue = Math.max(mMinValue, Math.min(mMaxValue, value));
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public int getMinValue() {
        return mMinValue;
    }

    /**
     * Moves the pick by steps rows (down the list for positive steps) and tells the listener.
     * Without wrapping it stops at the ends.
     */
    private void step(int steps) {
        int count = mMaxValue - mMinValue + 1;
        int next = mValue + steps;
        if (mWrap) {
            // The double modulo keeps negative results in range. With 5 texts, value 0 and steps
            // -1, this gives ((-1 % 5) + 5) % 5 = 4, the last text.
            next = mMinValue + ((next - mMinValue) % count + count) % count;
        } else {
            next = Math.max(mMinValue, Math.min(mMaxValue, next));
        }
        // The listener hears only of real changes, so a step that is blocked at an end without
        // wrapping calls nothing.
        if (next != mValue) {
            int old = mValue;
            mValue = next;
            if (mListener != null) {
                mListener.onValueChange(this, old, next);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows of height and two rows of width unless the parent fixes the size.
        // With density 2 that is 400 by 160 pixels.
        int height = resolveSize(mRowHeight * SHOWN_ROWS, heightMeasureSpec);
        int width = resolveSize(mRowHeight * 2, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        mPaint.setColor(Color.parseColor("#1DBD9D"));
        // The two lines frame the picked row's band, one row high around the middle. They are
        // drawn even when there are no texts.
        canvas.drawLine(0, centerY - mRowHeight / 2f, getWidth(), centerY - mRowHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mRowHeight / 2f, getWidth(), centerY + mRowHeight / 2f, mPaint);
        if (mDisplayedValues == null || mDisplayedValues.length == 0) {
            return;
        }
        int count = mMaxValue - mMinValue + 1;
        // One row more than is visible on each side (3 here), so a row sliding in during a drag is
        // already drawn before it reaches the edge.
        int half = SHOWN_ROWS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int value = mValue + i;
            if (mWrap) {
                value = mMinValue + ((value - mMinValue) % count + count) % count;
            } else if (value < mMinValue || value > mMaxValue) {
                continue;
            }
            // mOffset shifts every row together with the finger. It stays within half a row,
            // because onTouchEvent takes a step as soon as it passes that.
            float rowCenter = centerY + i * mRowHeight + mOffset;
            boolean picked = i == 0;
            mPaint.setColor(picked ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            mPaint.setTextSize(mRowHeight * (picked ? 0.5f : 0.4f));
            // Centres the text vertically. Ascent is negative, so subtracting the mean of descent
            // and ascent puts the middle of the glyphs on rowCenter.
            float baseline = rowCenter - (mPaint.descent() + mPaint.ascent()) / 2;
            // Texts are indexed from mMinValue, which is 0, so the value is the array index.
            canvas.drawText(mDisplayedValues[value - mMinValue], centerX, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDisplayedValues == null || mDisplayedValues.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                mDragging = false;
                // Keeps a scrolling parent from taking the gesture away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Only the distance since the last event is added, so steps already taken
                    // aren't counted twice.
                    mOffset += event.getY() - mLastY;
                    // Dragging down by a row brings the row above to the middle.
                    while (mOffset > mRowHeight / 2f) {
                        mOffset -= mRowHeight;
                        step(-1);
                    }
                    // Dragging up brings the row below to the middle. With 80px rows, a 100px
                    // upward drag makes one step(1) and leaves mOffset at -20.
                    while (mOffset < -mRowHeight / 2f) {
                        mOffset += mRowHeight;
                        step(1);
                    }
                    invalidate();
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // A tap picks the row it lands on. With 80px rows in a 400px view, a tap at
                    // y=330 gives round(130/80) = 2, two rows below the middle.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / mRowHeight);
                    if (rows != 0) {
                        step(rows);
                    }
                    // Lets click listeners and accessibility services see the tap.
                    performClick();
                }
                // Any part of a row still dragged is dropped, so the wheel comes to rest on the
                // row already picked.
                mOffset = 0;
                mDragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mOffset = 0;
                mDragging = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
