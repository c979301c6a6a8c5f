package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.DownloadContract
import com.dravelin.com.wzsb.mvp.model.SystemModel
import com.dravelin.com.wzsb.net.download.DownloadUtil
import com.dravelin.com.wzsb.net.exception.ExceptionHandle
import com.dravelin.com.wzsb.utils.FileUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DownloadPresenter : BasePresenter<DownloadContract.View>(), DownloadContract.Presenter {

    private val systemModel by lazy {
        SystemModel()
    }

    /**
     * Downloads the given path and writes the body under FileUtils.SDPATH; the view receives the
     * saved file, or showError when DownloadUtil.saveFile fails and returns null.
     */
    override fun saveFile(path: String) {
        checkViewAttached()
        mRootView?.showLoading()
        // The write happens in map, so a failed save travels the same error branch as a failed
        // download.
        val disposable = systemModel.download(path)
            .map { body -> DownloadUtil.saveFile(FileUtils.SDPATH, body) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ file ->
                mRootView?.run {
                    dismissLoading()
                    showSuccess(file)
                }
            }, { throwable ->
                mRootView?.showError(ExceptionHandle.handleException(throwable), ExceptionHandle.errorCode)
            })
        addSubscription(disposable)
    }

}
