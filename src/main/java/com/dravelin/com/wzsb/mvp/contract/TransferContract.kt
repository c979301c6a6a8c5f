/*
 * Pairs a view that is handed a ManagerBean.DetailBean, or an error, with a presenter that looks
 * that detail up by a code string.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean

interface TransferContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        /**
         * This is a view callback that receives the loaded bean; the request side is
         * getDetailByCode.
         */
        fun getDetail(detailBean: ManagerBean.DetailBean)

    }

    interface Presenter : IPresenter<View> {

        fun getDetailByCode(code: String)

    }

}
