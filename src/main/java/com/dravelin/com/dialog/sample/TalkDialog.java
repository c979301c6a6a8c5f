/*
 * Shows a read-only message dialog from the widget_dialog_normal layout, with a title, a text and
 * two buttons, and reports taps through one of two callback interfaces. Each show() overload
 * passes one callback to buildDialog and null for the other, and the button handlers branch on
 * which one is present. show() builds a fresh AlertDialog into mDialog, which cancel() closes, so
 * cancel() needs a prior show(). The constructors, onlySubmit() and setDoNotClose() only set
 * fields that buildDialog reads, so they must be called before show().
 */
package com.dravelin.com.dialog.sample;

import android.content.Context;
import android.view.View;

import com.dravelin.com.dialog.AlertDialog;
import com.dravelin.com.dialog.R;

/**
 * 常规说明dialog
 */
public class TalkDialog {

    private Context mContext;
    private AlertDialog mDialog;
    private String mTitle = "温馨提示";
    private String mContent;
    private String mLeftText = "取消";
    private String mRightText = "确认";
    private boolean isOnlyRight = false;
    private boolean mCancelable = true;

    /**
     * This form keeps the default title and button labels. The three-argument form overrides only
     * the title.
     */
    public TalkDialog(Context context, String content) {
        this.mContext = context;
        this.mContent = content;
    }

    public TalkDialog(Context context, String title, String content) {
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
    }

    public TalkDialog(Context context, String title, String content, String leftText, String rightText) {
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
        this.mLeftText = leftText;
        this.mRightText = rightText;
    }

    /**
     * Hides the left button and the divider line and gives the right button the rounded white
     * background, which leaves a single submit button.
     */
    public void onlySubmit() {
        isOnlyRight = true;
    }

    public void setDoNotClose() {
        this.mCancelable = false;
    }

    public void cancel() {
        mDialog.cancel();
    }

    public void show(Callback callback) {
        buildDialog(callback, null);
    }

    public void show(CallbackWithCancel callbackWithCancel) {
        buildDialog(null, callbackWithCancel);
    }

    public interface Callback {
        void onCallback();
    }

    public interface CallbackWithCancel {
        void onSubmit();

        void onCancel();
    }

    private void buildDialog(final Callback callback, final CallbackWithCancel callbackWithCancel) {
        mDialog = new AlertDialog
                .Builder(mContext, R.layout.widget_dialog_normal)
                .setText(R.id.dialog_normal_title, mTitle)
                .setText(R.id.dialog_normal_content, mContent)
                .setText(R.id.dialog_normal_leftbtn, mLeftText)
                .setText(R.id.dialog_normal_rightbtn, mRightText)
                .setCancelable(mCancelable)
                .create();
        if (isOnlyRight) {
            mDialog.getView(R.id.dialog_normal_leftbtn).setVisibility(View.GONE);
            mDialog.getView(R.id.dialog_normal_line).setVisibility(View.GONE);
            mDialog.getView(R.id.dialog_normal_rightbtn).setBackgroundResource(R.drawable.shape_white_corner8);
        }

        mDialog.show();
        // Tapping the right button never closes the dialog here; callers close it with cancel().
        mDialog.setOnClickListener(R.id.dialog_normal_rightbtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                if (callback != null) {
                    callback.onCallback();
                }
                if (callbackWithCancel != null) {
                    callbackWithCancel.onSubmit();
                }
            }
        });

        mDialog.setOnClickListener(R.id.dialog_normal_leftbtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                // After show(Callback), callbackWithCancel is null, so the left button just closes
                // the dialog. After show(CallbackWithCancel), closing is left to the caller.
                if (callbackWithCancel != null) {
                    callbackWithCancel.onCancel();
                } else {
                    mDialog.cancel();
                }
            }
        });
    }

    /**
     * This field is static, so the 500 ms gate is shared by both buttons and all TalkDialog
     * instances, and kept apart from InputDialog's.
     */
    private static long lastClickTime;

    private static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
