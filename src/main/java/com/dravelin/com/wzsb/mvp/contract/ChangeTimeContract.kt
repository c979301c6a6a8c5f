/*
 * Pairs a view that is told of success or an error with a presenter whose updateTime and
 * updateTimeByManager both take the same id, date and time strings.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter

interface ChangeTimeContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess()

    }

    interface Presenter : IPresenter<View> {

        fun updateTime(id: String, date: String,time:String)

        fun updateTimeByManager(id: String, date: String, time: String)

    }

}
