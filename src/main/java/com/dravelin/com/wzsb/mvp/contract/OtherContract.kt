/*
 * Pairs a view that receives an OtherBean.ProjectListBean, an error or a keyboard-close request
 * with a presenter that searches projects by text, with the same shape as ChooseProjectContract's
 * search.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean

interface OtherContract {

    interface View : IBaseView {

        fun closeSoftKeyboard()

        fun setList(bean: OtherBean.ProjectListBean)

        fun showError(errorMsg: String, errorCode: Int)

    }

    interface Presenter : IPresenter<View> {

        fun getProject(searchValue: String)

    }

}
