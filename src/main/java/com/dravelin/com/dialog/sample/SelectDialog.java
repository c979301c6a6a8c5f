/*
 * Shows a bottom sheet dialog that lists strings as buttons above a fixed cancel button. The
 * Builder only carries the item listener into the private constructor, which inflates the layout,
 * wires cancel and pins the window full-width to the bottom. setDataList then fills the list. Each
 * button reports the dialog, itself and its index to the listener, which dismisses the dialog
 * itself if it wants it closed.
 */
package com.dravelin.com.dialog.sample;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravelin.com.dialog.R;

import java.util.List;

/**
 * 底部选择dialog: one button per item over a cancel button; a tap on an item hands the dialog,
 * the button and the item's index to the listener, which closes the dialog when it wants.
 */
public class SelectDialog extends Dialog {

    private final LinearLayout mListLayout;
    private final DialogOnItemClickListener mListener;

    public interface DialogOnItemClickListener {
        void onItemClick(SelectDialog dialog, Button button, int index);
    }

    private SelectDialog(Context context, DialogOnItemClickListener listener) {
        super(context, R.style.dialog);
        mListener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_select, null);
        setContentView(view);
        mListLayout = view.findViewById(R.id.dialog_select_list);
        view.findViewById(R.id.dialog_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel rather than dismiss, so any cancel listener set on the dialog also
                // runs.
                cancel();
            }
        });
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Set after setContentView, so width and gravity override the style.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    /**
     * The items shown, in order; the index handed to the listener is the item's place here.
     */
    public void setDataList(List<String> dataList) {
        // Clears earlier items, so a second call replaces the list instead of appending to it; an
        // empty list leaves only the cancel button.
        mListLayout.removeAllViews();
        for (int i = 0; i < dataList.size(); i++) {
            // A final copy of the loop counter for the listener; tapping the third item passes
            // index 2.
            final int index = i;
            final Button button = (Button) LayoutInflater.from(getContext())
                    .inflate(R.layout.widget_dialog_select_item, mListLayout, false);
            button.setText(dataList.get(i));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dialog built without a listener ignores item taps.
                    if (mListener != null) {
                        mListener.onItemClick(SelectDialog.this, button, index);
                    }
                }
            });
            mListLayout.addView(button);
        }
    }

    public static class Builder {

        private final Context mContext;
        private DialogOnItemClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setOnItemListener(DialogOnItemClickListener listener) {
            mListener = listener;
            return this;
        }

        public SelectDialog build() {
            // The listener may still be null here; item taps then do nothing.
            return new SelectDialog(mContext, mListener);
        }
    }
}
