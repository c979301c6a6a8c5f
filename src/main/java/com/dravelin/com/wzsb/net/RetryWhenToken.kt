package com.dravelin.com.wzsb.net

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.mvp.model.bean.LoginInfo
import com.dravelin.com.wzsb.net.exception.ApiException
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.utils.Preference
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * On an expired token, logs in again with the stored phone and password (or the openId when
 * loginType is 1) and retries the request, at most MAX_RETRIES times; other errors pass on.
 */
class RetryWhenToken : Function<Observable<Throwable>, ObservableSource<*>> {

    private var token: String by Preference(Constants.LOGIN_TOKEN, "")
    private val loginType: Int by Preference(Constants.LOGIN_TYPE, 0)
    private val phone: String by Preference(Constants.LOGIN_PHONE, "")
    private val password: String by Preference(Constants.LOGIN_PWD, "")
    private val openId: String by Preference(Constants.LOGIN_OPENID, "")

    private var retryCount = 0

    override fun apply(errors: Observable<Throwable>): ObservableSource<*> =
            errors.flatMap { error ->
                if (error is ApiException && error.code == ErrorStatus.TOKEN_INVALID && retryCount++ < MAX_RETRIES) {
                    login()
                } else {
                    Observable.error<Any>(error)
                }
            }

    private fun login(): Observable<Any> {
        val request = if (loginType == 1) {
            RetrofitManager.service.login(openId)
        } else {
            RetrofitManager.service.login(LoginInfo(phone, password))
        }
        return request.subscribeOn(Schedulers.io()).flatMap { response ->
            if (response.code == 200) {
                token = response.data.token
                Observable.just<Any>(true)
            } else {
                Observable.error<Any>(ApiException(response.code, response.message))
            }
        }
    }

    companion object {
        const val MAX_RETRIES = 2
    }
}
