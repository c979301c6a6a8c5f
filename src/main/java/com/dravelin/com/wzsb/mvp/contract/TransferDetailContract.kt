/*
 * Has the same code lookup as TransferContract and adds saving a
 * ManagerSubmitBean.EditMaterialBean, a saveSuccess callback, keyboard closing and errors.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean

interface TransferDetailContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun getDetail(detailBean: ManagerBean.DetailBean)

        fun saveSuccess()

        fun closeSoftKeyboard()

    }

    interface Presenter : IPresenter<View> {

        fun getDetailByCode(code: String)

        fun saveEditMaterial(info: ManagerSubmitBean.EditMaterialBean)

    }

}
