package com.dravelin.com.wzsb.net

import com.dravelin.com.wzsb.mvp.model.LoginModel
import com.dravelin.com.wzsb.net.exception.ApiException
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * On an expired token, logs in again as LoginModel does (with the stored phone and password, or the
 * openId when loginType is 1) and retries the request, at most MAX_RETRIES times; other errors pass
 * on.
 */
class RetryWhenToken : Function<Observable<Throwable>, ObservableSource<*>> {

    /**
     * Counts for the life of this instance and is never reset, so a success does not restore the
     * allowance.
     */
    private var retryCount = 0

    /**
     * retryCount counts up only once the error is an expired token. With MAX_RETRIES 2, the third
     * such error passes on.
     */
    override fun apply(errors: Observable<Throwable>): ObservableSource<*> =
            errors.flatMap { error ->
                if (error is ApiException && error.code == ErrorStatus.TOKEN_INVALID && retryCount++ < MAX_RETRIES) {
                    LoginModel().login().flatMap { response ->
                        if (response.code == 200) {
                            // Emitting any item makes retryWhen subscribe to the request again.
                            Observable.just<Any>(true)
                        } else {
                            // A failed login ends the request with the login's own error rather
                            // than retrying.
                            Observable.error<Any>(ApiException(response.code, response.message))
                        }
                    }
                } else {
                    Observable.error<Any>(error)
                }
            }

    companion object {
        const val MAX_RETRIES = 2
    }
}
