/*
 * Holds login state in Preference-delegated properties and wraps account requests to
 * RetrofitManager.service as Observables. Every request except bind runs ioToMain, then
 * FlatMapToken, then RetryWhenToken. Because retryWhen resubscribes everything above it, a retry
 * sends the service call again. login reads loginType, openId, phone and password, so these must
 * be set before it is called.
 */
package com.dravelin.com.wzsb.mvp.model

import android.app.Activity

import com.dravelin.com.wzsb.Constants
import com.dravelin.com.wzsb.mvp.model.bean.BindInfo
import com.dravelin.com.wzsb.mvp.model.bean.ChangePwdInfo
import com.dravelin.com.wzsb.mvp.model.bean.EditSculptureBean
import com.dravelin.com.wzsb.mvp.model.bean.LoginInfo
import com.dravelin.com.wzsb.mvp.model.bean.TokenBean
import com.dravelin.com.wzsb.mvp.model.bean.UserBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.FlatMapToken
import com.dravelin.com.wzsb.net.RetrofitManager
import com.dravelin.com.wzsb.net.RetryWhenToken
import com.dravelin.com.wzsb.scheduler.SchedulerUtils
import com.dravelin.com.wzsb.ui.activity.LoginActivity
import com.dravelin.com.wzsb.utils.Preference

import io.reactivex.Observable

class LoginModel {

    /**
     * Each property is delegated to Preference with a Constants key and an initial value: an empty
     * string, false or 0.
     */
    var token: String by Preference(Constants.LOGIN_TOKEN, "")
    var isLogin: Boolean by Preference(Constants.IS_LOGIN, false)
    var loginType: Int by Preference(Constants.LOGIN_TYPE, 0)
    var phone: String by Preference(Constants.LOGIN_PHONE, "")
    var password: String by Preference(Constants.LOGIN_PWD, "")
    var openId: String by Preference(Constants.LOGIN_OPENID, "")

    /**
     * 登录（loginType 为 1 时用 openId 登录，否则用手机号和密码）
     */
    fun login(): Observable<BaseResponse<TokenBean>> {
        // Clears the token first, so the previous session's token is gone whether or not this
        // login succeeds.
        token = ""
        // Only loginType 1 selects the openId request. The default 0, or any other value such as
        // 2, sends LoginInfo built from phone and password.
        return if (loginType == 1) {
            RetrofitManager.service.login(openId)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())
        } else {
            RetrofitManager.service.login(LoginInfo(phone, password))
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())
        }
    }

    /**
     * 登出
     */
    fun logout(activity: Activity) {
        // Both the success callback and the error callback open LoginActivity, so the user reaches
        // the login screen even when the logout request fails.
        RetrofitManager.service.logout()
                .compose(SchedulerUtils.ioToMain())
                .flatMap(FlatMapToken())
                .retryWhen(RetryWhenToken())
                .subscribe(
                        { LoginActivity.start(activity) },
                        { LoginActivity.start(activity) }
                )
    }

    /**
     * 用户信息
     */
    fun userInfo(): Observable<BaseResponse<UserBean>> {
        return RetrofitManager.service.userInfo()
                .compose(SchedulerUtils.ioToMain())
                .flatMap(FlatMapToken())
                .retryWhen(RetryWhenToken())
    }

    /**
     * 修改头像
     */
    fun updateUserPic(id: String, avatar: String, sign: String): Observable<BaseResponse<String>> {
        // Sends id, avatar and sign together in one EditSculptureBean, the same three values that
        // UserInfoContract.Presenter.updateUserInfo takes.
        return RetrofitManager.service.updateUserPic(EditSculptureBean(id, avatar, sign))
                .compose(SchedulerUtils.ioToMain())
                .flatMap(FlatMapToken())
                .retryWhen(RetryWhenToken())
    }

    /**
     * 绑定
     */
    fun bind(phone: String, code: String, openId: String): Observable<BaseResponse<String>> {
        // Only ioToMain is applied here, so the response reaches the caller without passing
        // through FlatMapToken and is never retried by RetryWhenToken.
        return RetrofitManager.service.bind(BindInfo(phone, code, openId)).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取验证码
     */
    fun getCode(phone: String, type: Int): Observable<BaseResponse<String>> {
        return RetrofitManager.service.getCode(phone, type)
                .compose(SchedulerUtils.ioToMain())
                .flatMap(FlatMapToken())
                .retryWhen(RetryWhenToken())
    }

    /**
     * 修改密码
     */
    fun changePwd(info: ChangePwdInfo): Observable<BaseResponse<Int>> {
        return RetrofitManager.service.changePwd(info)
                .compose(SchedulerUtils.ioToMain())
                .flatMap(FlatMapToken())
                .retryWhen(RetryWhenToken())
    }
}
