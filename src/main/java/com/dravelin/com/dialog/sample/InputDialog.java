/*
 * Shows an editable text prompt built from the widget_dialog_input layout, with a title and two
 * buttons, and reports the entered text through CallbackWithCancel. Each show() builds a new
 * AlertDialog and stores it in mDialog. cancel() closes that dialog, so it needs a prior show().
 * When a callback is given, neither button closes the dialog, and the caller closes it with
 * cancel().
 */
package com.dravelin.com.dialog.sample;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dravelin.com.dialog.AlertDialog;
import com.dravelin.com.dialog.R;

/**
 * 常规输入dialog
 */
public class InputDialog {

    private Context mContext;
    private AlertDialog mDialog;
    private String mTitle = "温馨提示";
    private String mContent;
    private String mLeftText = "取消";
    private String mRightText = "确认";
    private boolean isOnlyRight = false;
    /**
     * Read only inside buildDialog, so setDoNotClose() must come before show() to take effect.
     */
    private boolean mCancelable = true;

    public InputDialog(Context context, String title, String content) {
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
    }

    public void setDoNotClose() {
        this.mCancelable = false;
    }

    public void cancel() {
        mDialog.cancel();
    }

    public void show(CallbackWithCancel callbackWithCancel) {
        buildDialog(callbackWithCancel);
    }

    public interface CallbackWithCancel {
        void onSubmit(String content);

        void onCancel();
    }

    private void buildDialog(final CallbackWithCancel callbackWithCancel) {
        mDialog = new AlertDialog
                .Builder(mContext, R.layout.widget_dialog_input)
                .setText(R.id.dialog_normal_title, mTitle)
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
        final EditText editText = mDialog.getView(R.id.dialog_normal_content);
        editText.setText(mContent);
        mDialog.setOnClickListener(R.id.dialog_normal_rightbtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                if (callbackWithCancel != null) {
                    // The text is stored back into mContent, so a later show() on the same
                    // instance pre-fills the field with the last submitted text.
                    mContent = editText.getText().toString();
                    callbackWithCancel.onSubmit(mContent);
                }
            }
        });

        mDialog.setOnClickListener(R.id.dialog_normal_leftbtn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                if (callbackWithCancel != null) {
                    callbackWithCancel.onCancel();
                } else {
                    // The left button closes the dialog itself only when no callback was given.
                    mDialog.cancel();
                }
            }
        });
    }

    /**
     * This field is static, so one 500 ms window is shared by both buttons and every InputDialog
     * instance.
     */
    private static long lastClickTime;

    /**
     * A rejected click leaves lastClickTime unchanged. With clicks at 1000, 1300 and 1600 ms, the
     * second is ignored (300 < 500) and the third is accepted (600 ≥ 500).
     */
    private static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
