/*
 * Pairs a view that is given a list of OtherBean.ProjectBookBean or an error with a presenter that
 * loads the list for one project id.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean

interface ProjectSubscribeContract {

    interface View : IBaseView {

        fun setList(list: List<OtherBean.ProjectBookBean>)

        fun showError(errorMsg: String, errorCode: Int)

    }

    interface Presenter : IPresenter<View> {

        fun getList(projectId: String)

    }

}
