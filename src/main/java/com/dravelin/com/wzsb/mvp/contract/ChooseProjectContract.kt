/*
 * Pairs a view that gets a project list bean, a list of TeamBean.PrintDataBean, an error or a
 * keyboard-close request with a presenter that searches projects by text and runs hasAllTransfer.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.CommonBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean

interface ChooseProjectContract {

    interface View : IBaseView {

        fun setList(bean: CommonBean.ProjectListBeam)

        fun showError(errorMsg: String, errorCode: Int)

        /**
         * Has the same signature as TeamContract.View.getCanCloseList, and both presenters declare
         * hasAllTransfer.
         */
        fun getCanCloseList(list: List<TeamBean.PrintDataBean>)

        fun closeSoftKeyboard()

    }

    interface Presenter : IPresenter<View> {

        fun getProject(searchValue: String)

        fun hasAllTransfer()

    }

}
