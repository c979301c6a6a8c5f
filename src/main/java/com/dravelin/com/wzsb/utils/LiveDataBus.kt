package com.dravelin.com.wzsb.utils

import android.arch.lifecycle.MutableLiveData

/**
 * One MutableLiveData per key, shared by every screen: a value set on a key reaches all its
 * observers. Values are set on the main thread.
 */
class LiveDataBus private constructor() {

    private val bus = HashMap<String, MutableLiveData<Any>>()

    fun with(key: String): MutableLiveData<Any> {
        return with(key, Any::class.java)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> {
        // The cast is unchecked. Using two types on one key fails only as a ClassCastException in
        // an observer.
        return bus.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>
    }

    companion object {
        /**
         * One bus per process, so a key is shared by every screen.
         */
        private val instance = LiveDataBus()

        fun get(): LiveDataBus = instance
    }
}
