/*
 * Pairs a binding view with a presenter that requests a code by phone, binds phone, code and
 * openId, loads user info by an Int type and logs in.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.UserBean
import com.dravelin.com.wzsb.net.BaseResponse

interface LoginBindContract{

    interface View:IBaseView{

        fun showError(errorMsg:String,errorCode:Int)

        fun closeSoftKeyboard()

        fun bindSuccess()

        fun getCode(baseResponse: BaseResponse<String>)

        fun gotoUser(userBean: UserBean)

        fun login()

    }

    interface Presenter:IPresenter<LoginBindContract.View>{

        fun getCode(phone:String)

        fun bind(phone:String,code:String,openId:String)

        /**
         * Unlike LoginContract's getUserInfo, this one takes an Int type argument.
         */
        fun getUserInfo(type:Int)

        fun login()

    }

}
