package com.dravelin.com.wzsb.utils

import android.content.Context
import android.location.LocationManager

object LocationUtil {

    /**
     * Whether the phone's location service is on, by GPS or by network.
     */
    fun isLocServiceEnable(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider counts, so a phone with GPS off but network location on still reads as
        // enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
