/*
 * Builds project lookup requests on RetrofitManager.service: a search by text, and several
 * per-project queries keyed by projectId. Each chain applies the SchedulerUtils.ioToMain
 * transformer, then the FlatMapToken step, then retryWhen with RetryWhenToken. A retry therefore
 * resubscribes to the service call and repeats the request.
 */
package com.dravelin.com.wzsb.mvp.model

import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.FlatMapToken
import com.dravelin.com.wzsb.net.RetrofitManager
import com.dravelin.com.wzsb.net.RetryWhenToken
import com.dravelin.com.wzsb.scheduler.SchedulerUtils

import io.reactivex.Observable

/**
 * Holds no fields, so each call is independent of earlier ones.
 */
class OtherModel {

    /**
     * searchValue is forwarded unchanged, including when it is empty, and the body is a single
     * ProjectListBean rather than a list.
     */
    fun getProjectList(searchValue: String): Observable<BaseResponse<OtherBean.ProjectListBean>> =
            RetrofitManager.service
                    .getProject(searchValue)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Returns a list of ProjectMaterialBean for projectId. getProjectFaith and getProjectBook
     * follow the same pattern for their own bean types.
     */
    fun getProjectMaterial(projectId: String): Observable<BaseResponse<MutableList<OtherBean.ProjectMaterialBean>>> =
            RetrofitManager.service
                    .getProjectMaterial(projectId)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Unlike the list queries keyed by projectId, this one yields a single ProjectInfoBean.
     */
    fun getProjectInfo(projectId: String): Observable<BaseResponse<OtherBean.ProjectInfoBean>> =
            RetrofitManager.service
                    .getProjectInfo(projectId)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun getProjectFaith(projectId: String): Observable<BaseResponse<MutableList<OtherBean.ProjectFaithBean>>> =
            RetrofitManager.service
                    .getProjectFaith(projectId)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun getProjectBook(projectId: String): Observable<BaseResponse<MutableList<OtherBean.ProjectBookBean>>> =
            RetrofitManager.service
                    .getProjectBook(projectId)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())
}
