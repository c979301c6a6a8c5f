/*
 * Pairs a signing view, which is told of success or of an error message and code, with a presenter
 * that submits a user or a manager signature by id.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter

interface ApplySignContract{

    interface View:IBaseView{

        fun showError(errorMsg:String,errorCode:Int)

        fun showSuccess()

    }

    interface Presenter:IPresenter<View>{

        fun launchUserSign(id:String,userSign:String)

        fun launchManagerSign(id:String,managerSign:String)

    }

}
