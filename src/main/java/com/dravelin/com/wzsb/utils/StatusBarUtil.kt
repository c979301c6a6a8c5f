/*
 * Two helpers for drawing under the status bar, and both do nothing below API 23. darkMode lets
 * the window lay out under a transparent bar with dark icons, and setPaddingSmart moves a view's
 * content below that bar by the bar's height.
 */
package com.dravelin.com.wzsb.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    /**
     * A transparent status bar with dark icons over the screen's own background.
     */
    fun darkMode(activity: Activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the cut-off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * Pads the view by the status bar's height, so that its content starts below the bar.
     */
    fun setPaddingSmart(context: Context, view: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val height = getStatusBarHeight(context)
        val lp = view.layoutParams
        // A fixed height grows by the bar's height so that the added padding doesn't squeeze the
        // content, e.g. 56px plus a 24px bar gives 80px. wrap_content and match_parent are
        // negative constants and are left alone. Each call adds the height again, so a view should
        // go through this only once.
        if (lp != null && lp.height > 0) {
            lp.height += height
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    private fun getStatusBarHeight(context: Context): Int {
        // The id is looked up by name in the platform's resources, and the height is 0 when that
        // id isn't found.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }
}
