package com.dravelin.com.wzsb.base

import android.app.Activity
import java.util.Stack

/**
 * The stack of open screens (BaseActivity adds and removes them), so a screen can close others.
 */
class AppManager private constructor() {

    /**
     * add pushes at the end, so the last element is the newest screen.
     */
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    /**
     * The screen opened last, or null when none is open.
     */
    fun currentActivity(): Activity? = if (activityStack.isEmpty()) null else activityStack.lastElement()

    /**
     * Finishes the last opened screen of that class.
     */
    fun finishActivity(cls: Class<*>) {
        // Exact class match only: a subclass does not count.
        activityStack.lastOrNull { it.javaClass == cls }?.let {
            activityStack.remove(it)
            // Removed before finish, so the removeActivity in onDestroy later finds nothing.
            it.finish()
        }
    }

    /**
     * Finishes every open screen of that class.
     */
    fun finishSpecifyAllActivity(cls: Class<*>) {
        // filter copies first, so removing from the stack inside forEach does not disturb the
        // pass.
        activityStack.filter { it.javaClass == cls }.forEach {
            activityStack.remove(it)
            it.finish()
        }
    }

    /**
     * Finishes every open screen but those of that class.
     */
    fun finishAllActivityExcept(cls: Class<*>) {
        activityStack.filter { it.javaClass != cls }.forEach {
            activityStack.remove(it)
            it.finish()
        }
    }

    companion object {
        /**
         * lazy is synchronized, so every thread gets the one instance.
         */
        private val instance by lazy { AppManager() }

        fun getAppManager(): AppManager = instance
    }
}
