/*
 * Pairs a view whose success callback gets back a pic and a remark with a presenter whose
 * addCloseApply takes an id plus those same two strings.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter

interface CloseProjectContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess(pic:String,remark:String)

        fun closeSoftKeyboard()

    }

    interface Presenter : IPresenter<View> {

        fun addCloseApply(id:String,pic:String,remark:String)

    }

}
