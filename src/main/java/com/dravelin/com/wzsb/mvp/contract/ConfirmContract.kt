/*
 * Pairs a view that receives a TeamBean.DetailBean, success or an error with a presenter that
 * loads a detail by id and submits a TeamSubmitBean.InsertBookBean.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean

interface ConfirmContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun setDetailInfo(detailBean: TeamBean.DetailBean)

        fun showSuccess()

    }

    interface Presenter : IPresenter<View> {

        fun getDetail(id: String)

        fun insertBook(insertBookBean: TeamSubmitBean.InsertBookBean)

    }

}
