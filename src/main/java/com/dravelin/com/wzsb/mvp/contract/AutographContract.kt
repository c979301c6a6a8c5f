/*
 * Pairs a view that is told of success or an error with a presenter that submits one
 * ManagerSubmitBean.ReceiverSignBean through launchSign.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean

interface AutographContract {

    interface View : IBaseView {

        fun showError(errorMsg: String,errorCode:Int)

        fun showSuccess()

    }

    interface Presenter : IPresenter<View> {

        fun launchSign(data:ManagerSubmitBean.ReceiverSignBean)

    }

}
