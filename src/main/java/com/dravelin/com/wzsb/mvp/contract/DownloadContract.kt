/*
 * Pairs a view that is handed a File on success, or an error, with a presenter whose saveFile
 * takes a path string.
 */
package com.dravelin.com.wzsb.mvp.contract

import com.dravelin.com.wzsb.base.IBaseView
import com.dravelin.com.wzsb.base.IPresenter
import java.io.File

interface DownloadContract {

    interface View : IBaseView {

        fun showError(errorMsg: String, errorCode: Int)

        fun showSuccess(file: File)

    }

    interface Presenter : IPresenter<View> {

        fun saveFile(path: String)

    }

}
