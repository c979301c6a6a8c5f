package com.dravelin.com.wzsb.scheduler

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Apply with compose(). A subscribeOn nearer the source takes precedence over this one.
 */
object SchedulerUtils {

    /**
     * The request runs on the IO threads and its result arrives on the main thread.
     */
    fun <T> ioToMain(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
