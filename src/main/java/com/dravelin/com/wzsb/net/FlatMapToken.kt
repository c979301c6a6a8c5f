package com.dravelin.com.wzsb.net

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.mvp.model.bean.TokenBean
import com.dravelin.com.wzsb.net.exception.ApiException
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.utils.Preference
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Looks at each reply: keeps the token that a login returns, and turns the expired-token code into
 * an error, which RetryWhenToken answers by logging in again.
 */
class FlatMapToken<T> : Function<BaseResponse<T>, ObservableSource<BaseResponse<T>>> {

    private var token: String by Preference(Constants.LOGIN_TOKEN, "")

    override fun apply(response: BaseResponse<T>): ObservableSource<BaseResponse<T>> {
        // Checked first, so an expired-token reply reaches retryWhen as an error and never as
        // data.
        if (response.code == ErrorStatus.TOKEN_INVALID) {
            return Observable.error(ApiException(response.code, response.message))
        }
        val data = response.data
        // Only a successful reply carrying TokenBean data replaces the stored token. Later
        // requests send it through RetrofitManager's header.
        if (response.code == 200 && data is TokenBean) {
            token = data.token
        }
        return Observable.just(response)
    }
}
