/*
 * Shows a bottom-anchored, full-width dialog with one scrolling picker over a caller-supplied
 * string array and reports the chosen index through a callback. The builder-style setter must run
 * before show, which creates a new dialog on every call. cancel depends on show having assigned
 * the dialog. A static timestamp debounces the finish button across all instances.
 */
package com.dravelin.com.wzsb.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.dravelin.com.dialog.AlertDialog;
import com.dravelin.com.wzsb.R;
import com.dravelin.com.wzsb.view.NumberPickerView;

public class PickerDialog {
    private Activity mActivity;
    private String[] mDisplayValues;
    private String mTitle = "";
    private String mLeftText = "取消";
    private String mRightText = "完成";

    private AlertDialog mDialog;
    private NumberPickerView mNumberPickerView;

    public PickerDialog(Activity activity, String[] displayValues) {
        mActivity = activity;
        mDisplayValues = displayValues;
    }

    public PickerDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public void show(Callback callback) {
        show(0, callback);
    }

    /**
     * checkedPosition is passed straight to setValue.
     */
    public void show(int checkedPosition, final Callback listener) {
        mDialog = new AlertDialog.Builder(mActivity, R.layout.widget_dialog_single_picker)
                .setText(R.id.dialog_picker_title, mTitle)
                .setText(R.id.dialog_picker_cancel, mLeftText)
                .setText(R.id.dialog_picker_finish, mRightText)
                .fullWidth().gravity(true, Gravity.BOTTOM).create();
        mDialog.show();

        mNumberPickerView = mDialog.findViewById(R.id.picker);
        mNumberPickerView.setWrapSelectorWheel(false);
        mNumberPickerView.refreshByNewDisplayedValues(mDisplayValues);
        mNumberPickerView.setValue(checkedPosition);

        // The finish button does not close the dialog; the callback must call cancel if it wants
        // it dismissed.
        mDialog.setOnClickListener(R.id.dialog_picker_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                // Subtracting the minimum converts the picker value into a zero-based array index.
                // For example, with minimum 0 and value 3, the callback receives 3.
                listener.onCallback(mNumberPickerView.getValue() - mNumberPickerView.getMinValue());
            }
        });
        mDialog.setOnClickListener(R.id.dialog_picker_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
    }

    public void cancel() {
        mDialog.cancel();
    }

    /**
     * Static, so it is shared by every PickerDialog. It starts at 0, so the first click always
     * passes.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Rejected clicks leave lastClickTime unchanged. For clicks at 1000, 1300 and 1600 ms, the
        // second is rejected (300 < 500) and the third passes because 600 is measured from 1000.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public interface Callback {
        void onCallback(int index);
    }
}
