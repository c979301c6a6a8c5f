/*
 * Keeps the application context in a static field once the process starts, for code that has no
 * Context.
 */
package com.dravelin.com.wzsb

import android.app.Application
import android.content.Context

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
    }

    companion object {
        lateinit var context: Context
    }
}
