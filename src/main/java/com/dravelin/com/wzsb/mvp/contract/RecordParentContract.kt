/*
 * Pairs a view that is given a TeamBean.ApplyListCountBean or an error with a presenter whose
 * getCount takes no arguments; AuditParentContract has the same shape with ManagerBean types.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean

interface RecordParentContract {

    interface View:IBaseView{

        fun showError(errorMsg:String,errorCode:Int)

        fun setNumber(numberBean: TeamBean.ApplyListCountBean)

    }

    interface Presenter:IPresenter<View>{

        fun getCount()

    }

}
