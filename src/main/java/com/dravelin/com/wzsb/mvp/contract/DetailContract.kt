/*
 * Pairs a view whose success callback carries a TeamBean.DetailBean with a presenter that loads it
 * by id; MaterialInfoContract declares the same members.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean

interface DetailContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess(detailBean: TeamBean.DetailBean)
    }

    interface Presenter : IPresenter<View> {

        fun getDetail(id: String)

    }

}
