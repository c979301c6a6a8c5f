/*
 * Pairs a view whose success callback carries a TeamBean.DetailBean with a presenter that loads it
 * by id; it has the same members as DetailContract.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean

interface MaterialInfoContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess(detailBean: TeamBean.DetailBean)

    }

    interface Presenter : IPresenter<View> {

        fun getDetail(id:String)

    }

}
