/*
 * Pairs a view that is given warehouse and warehouse-user lists, success or an error with a
 * presenter that fetches both lists and passes an id.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean

interface AuditPassContract {

    interface View : IBaseView {

        fun showError(errorMsg: String,errorCode:Int)

        fun setWareHouseList(list: List<ManagerBean.WareHouseItemBean>)

        fun setWareHouseUserList(list: List<ManagerBean.WareHouseUserItemBean>)

        fun showSuccess()

    }

    interface Presenter : IPresenter<View> {

        fun getWareHouseList()

        fun getUserList()

        /**
         * The arguments are ordered houseId, id, userId, and all three are String, so swapped
         * arguments still compile.
         */
        fun pass(houseId:String,id:String,userId:String)

    }

}
