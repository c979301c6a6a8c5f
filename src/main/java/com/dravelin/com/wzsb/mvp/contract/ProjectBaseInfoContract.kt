/*
 * Pairs a view that is given an OtherBean.ProjectInfoBean or an error with a presenter that loads
 * that info for one project id.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean

interface ProjectBaseInfoContract {

    interface View : IBaseView {

        fun setInfo(infoBean: OtherBean.ProjectInfoBean)

        fun showError(errorMsg: String, errorCode: Int)

    }

    interface Presenter : IPresenter<View> {

        fun getInfo(projectId: String)

    }

}
