/*
 * Pairs a view that receives a ManagerBean.ApplyListCountBean or an error with a presenter whose
 * getCount takes no arguments.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean

interface AuditParentContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun setNumber(numberBean: ManagerBean.ApplyListCountBean)

    }

    interface Presenter : IPresenter<View> {

        fun getCount()

    }

}
