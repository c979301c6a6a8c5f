/*
 * Pairs a view that receives a UserBean through gotoUser and can log in, hide the keyboard or show
 * an error with a presenter whose getUserInfo and login take no arguments.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.UserBean

interface LoginContract {

    interface View:IBaseView{

        fun showError(errorMsg:String,errorCode:Int)

        fun gotoUser(userBean: UserBean)

        fun closeSoftKeyboard()

        fun login()

    }

    interface Presenter:IPresenter<View>{

        fun getUserInfo()

        fun login()

    }

}
