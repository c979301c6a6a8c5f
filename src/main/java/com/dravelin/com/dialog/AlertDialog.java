/*
 * Builds a Dialog around a layout the caller supplies. Builder collects texts keyed by view id,
 * cancelability, full width, gravity and an animation flag. create applies them in one pass: it
 * inflates the layout, writes the texts into matching TextViews, wraps the view in the dialog and
 * then adjusts the window. The finished dialog hands out its views and sets click listeners by id,
 * so callers wire buttons after create.
 */
package com.dravelin.com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A dialog over a layout of the caller's: the Builder sets its texts, cancelability, width and
 * gravity; the dialog then hands out its views and their click listeners by id.
 */
public class AlertDialog extends Dialog {

    private final View mContentView;

    /**
     * Private, so a dialog is made only through Builder.create, which has already filled in the
     * view.
     */
    private AlertDialog(Context context, View contentView) {
        super(context, R.style.dialog);
        mContentView = contentView;
        setContentView(contentView);
    }

    public <T extends View> T getView(int viewId) {
        // Searches only the content view and returns null for an id that is not in the layout.
        return mContentView.findViewById(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        // An id missing from the layout is ignored rather than failing.
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static class Builder {

        private final Context mContext;
        private final int mLayoutId;
        /**
         * Sparse map from view id to text; putting the same id twice keeps the last text.
         */
        private final SparseArray<CharSequence> mTexts = new SparseArray<>();
        private boolean mCancelable = true;
        private boolean mFullWidth = false;
        private boolean mAnimation = false;
        /**
         * -1 means no gravity was set, so the window keeps its style's gravity.
         */
        private int mGravity = -1;

        public Builder(Context context, int layoutId) {
            mContext = context;
            mLayoutId = layoutId;
        }

        public Builder setText(int viewId, CharSequence text) {
            mTexts.put(viewId, text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * The dialog takes the whole width of the screen.
         */
        public Builder fullWidth() {
            mFullWidth = true;
            return this;
        }

        /**
         * Where the dialog sits (a Gravity value); isAnimation slides it in and out.
         */
        public Builder gravity(boolean isAnimation, int gravity) {
            mAnimation = isAnimation;
            mGravity = gravity;
            return this;
        }

        public AlertDialog create() {
            // Inflated without a parent, so the layout params of the root are not applied here.
            View contentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
            for (int i = 0; i < mTexts.size(); i++) {
                View view = contentView.findViewById(mTexts.keyAt(i));
                // Ids missing from the layout, or whose views are not TextViews, are skipped
                // without error; buttons qualify, since Button extends TextView.
                if (view instanceof TextView) {
                    ((TextView) view).setText(mTexts.valueAt(i));
                }
            }
            AlertDialog dialog = new AlertDialog(mContext, contentView);
            dialog.setCancelable(mCancelable);
            // One flag drives both back-key cancelling and outside-touch cancelling.
            dialog.setCanceledOnTouchOutside(mCancelable);
            Window window = dialog.getWindow();
            if (window != null) {
                // Window params are changed after setContentView, so they override the size and
                // gravity set by the dialog style.
                WindowManager.LayoutParams params = window.getAttributes();
                if (mFullWidth) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                }
                if (mGravity != -1) {
                    params.gravity = mGravity;
                }
                window.setAttributes(params);
                if (mAnimation) {
                    // Uses the platform's input-method window animation for both entering and
                    // leaving.
                    window.setWindowAnimations(android.R.style.Animation_InputMethod);
                }
            }
            return dialog;
        }
    }
}
