/*
 * Loads the material items of one project for the asset-picking screen. getAssetByProject shows
 * the loading state, subscribes to TeamModel.getProjectMaterial and routes the reply either to the
 * view's list or to its error display. The subscription is registered with the base presenter
 * through addSubscription. Every view call goes through mRootView?., so a detached view simply
 * receives nothing.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.ChooseAssetsContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class ChooseAssetsPresenter : BasePresenter<ChooseAssetsContract.View>(), ChooseAssetsContract.Presenter{
    /**
     * Built on first use, so a presenter whose request method is never called never creates a
     * TeamModel.
     */
    private val teamModel by lazy { TeamModel() }

    override fun getAssetByProject(projectId: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = teamModel.getProjectMaterial(projectId)
            .subscribe(
                object : io.reactivex.functions.Consumer<BaseResponse<List<TeamBean.ProjectMaterialItemBean>>> {
                    override fun accept(response: BaseResponse<List<TeamBean.ProjectMaterialItemBean>>) {
                        mRootView?.apply {
                            dismissLoading()
                            // Only code 200 counts as success. Any other code, such as 500, passes
                            // the server's message to showError tagged SERVER_ERROR, and the list
                            // is left as it was.
                            if (response.code == 200) {
                                setList(response.data)
                            } else {
                                showError(response.message, ErrorStatus.SERVER_ERROR)
                            }
                        }
                    }
                }, io.reactivex.functions.Consumer {
                    // Stream failures land here. Arguments are evaluated left to right, so
                    // errorCode is read only after handleException(e) has run.
                    e ->
                    mRootView?.showError(ExceptionHandle.handleException(e), ExceptionHandle.errorCode)
                }
            )
        addSubscription(disposable)
    }

}
