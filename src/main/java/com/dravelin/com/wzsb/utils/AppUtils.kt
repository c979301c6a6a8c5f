package com.dravelin.com.wzsb.utils

import android.content.Context

object AppUtils {

    /**
     * The versionName of the app's manifest.
     */
    fun getVerName(context: Context): String? {
        // Flags 0: versionName needs only the basic package info.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
