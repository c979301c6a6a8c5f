/*
 * Drives the project-picking screen with two independent requests to TeamModel. getProject fetches
 * the user's projects filtered by a search string. hasAllTransfer fetches print data, which the
 * view receives through getCanCloseList. Both follow the same pattern: show loading and subscribe,
 * then on a reply dismiss loading and choose, by response code, between the view's data callback
 * and showError. Each disposable is handed to the base presenter through addSubscription, and the
 * two calls share nothing beyond the lazily built model.
 */
package com.dravelin.com.wzsb.mvp.presenter

import com.dravelin.com.wzsb.base.BasePresenter
import com.dravelin.com.wzsb.mvp.contract.ChooseProjectContract
import com.dravelin.com.wzsb.mvp.model.TeamModel
import com.dravelin.com.wzsb.mvp.model.bean.CommonBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.exception.ErrorStatus
import com.dravelin.com.wzsb.net.exception.ExceptionHandle

class ChooseProjectPresenter : BasePresenter<ChooseProjectContract.View>(), ChooseProjectContract.Presenter{
    private val teamModel by lazy { TeamModel() }

    /**
     * searchValue is forwarded unchanged to getMineProject. The reply carries a single
     * ProjectListBeam rather than a list, and it is passed whole to setList.
     */
    override fun getProject(searchValue: String) {
        checkViewAttached()
        mRootView?.showLoading()
        val disposable = teamModel.getMineProject(searchValue)
            .subscribe(
                object: io.reactivex.functions.Consumer<BaseResponse<CommonBean.ProjectListBeam>>{
                   override fun accept(response: BaseResponse<CommonBean.ProjectListBeam>)  {
                       mRootView?.apply {
                           dismissLoading()
                           if (response.code == 200) {
                               setList(response.data)
                           } else {
                               showError(response.message, ErrorStatus.SERVER_ERROR)
                           }
                       }
                   }
                },
                io.reactivex.functions.Consumer {
                    e ->
                    mRootView?.showError(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
                }
            )
        addSubscription(disposable)
    }

    /**
     * Takes no input. The reply is a list of PrintDataBean, delivered to getCanCloseList instead
     * of setList.
     */
    override fun hasAllTransfer() {
        mRootView?.showLoading()
        val disposable = teamModel.getProjectProbability()
            .subscribe(
                object: io.reactivex.functions.Consumer<BaseResponse<List<TeamBean.PrintDataBean>>>{
                    override fun accept(response: BaseResponse<List<TeamBean.PrintDataBean>>)  {
                        mRootView?.apply {
                            dismissLoading()
                            if (response.code == 200) {
                               // Reached only on code 200, so the view gets the print data only
                               // from a successful reply.
                               getCanCloseList(response.data)
                            } else {
                                showError(response.message, ErrorStatus.SERVER_ERROR)
                            }
                        }
                    }
                },
                io.reactivex.functions.Consumer {
                        e ->
                    mRootView?.showError(ExceptionHandle.handleException(e),ExceptionHandle.errorCode)
                }
            )
        // Nothing stops this request and getProject from being in flight at the same time, and
        // each one registers its own disposable.
        addSubscription(disposable)
    }
}
