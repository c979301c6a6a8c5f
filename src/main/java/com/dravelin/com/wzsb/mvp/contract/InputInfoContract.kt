/*
 * Pairs a view that receives holiday and time lists, a date-time check success, an error or a
 * keyboard-close request with a presenter that fetches holidays and times and checks a
 * TeamSubmitBean.CheckDateTimeBean.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean

interface InputInfoContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun setHoliday(list: List<TeamBean.HolidayBean>)

        fun setTime(list: List<TeamBean.TimeBean>)

        fun checkDateTimeSucc()

        fun closeSoftKeyboard()

    }

    interface Presenter : IPresenter<View> {

        fun checkDateTime(checkDateTimeBean: TeamSubmitBean.CheckDateTimeBean)

        fun getHoliday()

        fun getTime()

    }

}
