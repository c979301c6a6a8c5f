/*
 * Pairs a view that receives raw BaseResponse results, one with Int data for the change and one
 * with String data for the code, with a presenter that requests a code by phone and submits a
 * ChangePwdInfo.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import com.dravelin.com.wzsb.mvp.model.bean.ChangePwdInfo
import com.dravelin.com.wzsb.net.BaseResponse

interface ChangePwdContract {

    interface View:IBaseView{

        fun changeSuccess(baseResponse: BaseResponse<Int>)

        fun showError(errorMsg:String,errorCode:Int)

        fun getCode(baseResponse: BaseResponse<String>)

        fun closeSoftKeyboard()

    }

    /**
     * The qualified ChangePwdContract.View is the same nested View declared above.
     */
    interface Presenter:IPresenter<ChangePwdContract.View>{

        fun getCode(phone:String)

        fun changeSubmit(info:ChangePwdInfo)

    }

}
