/*
 * Shows short toasts through the application context; each helper returns the toast so the caller
 * can cancel it.
 */
package com.dravelin.com.wzsb

import android.content.Context
import android.support.v4.app.Fragment
import android.widget.Toast

fun showToast(context: Context, content: String): Toast {
    val toast = Toast.makeText(context.applicationContext, content, Toast.LENGTH_SHORT)
    toast.show()
    return toast
}

/**
 * Renamed because it compiles to the same Java signature as showToast(Context, String).
 */
@JvmName("showContextToast")
fun Context.showToast(content: String): Toast = showToast(this, content)

fun Fragment.showToast(content: String): Toast = showToast(activity!!, content)
