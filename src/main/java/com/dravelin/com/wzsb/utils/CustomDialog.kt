package com.dravelin.com.wzsb.utils

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * The loading dialog that the screens show while a request runs.
 */
class CustomDialog(context: Context) : Dialog(context, com.dravelin.com.dialog.R.style.dialog) {

    init {
        setContentView(ProgressBar(context))
        // Neither back nor an outside tap closes it, so callers must call dismiss().
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
