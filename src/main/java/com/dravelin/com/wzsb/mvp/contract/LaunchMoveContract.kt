/*
 * Pairs a view that is told of success or an error with a presenter that launches for an id with a
 * transfer date and a user address, all plain strings.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter

interface LaunchMoveContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess()

    }

    interface Presenter : IPresenter<View> {

        fun launch(id: String, transferDate: String, userAddress: String)

    }

}
