/*
 * Wraps requests on RetrofitManager.service for lists, details, counts, materials, warehouses,
 * signatures, approvals, time edits and print data, and returns each as an Observable of
 * BaseResponse. Every method keeps the same order: it calls the service method with its arguments
 * unchanged, applies the SchedulerUtils.ioToMain transformer, passes each response through
 * FlatMapToken, then wraps the whole chain in retryWhen with RetryWhenToken. Because retryWhen
 * resubscribes to everything above it, a retry repeats the service call itself and not just the
 * FlatMapToken step. The chains are only assembled here, so no work starts until the caller
 * subscribes.
 */
package com.dravelin.com.wzsb.mvp.model

import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.FlatMapToken
import com.dravelin.com.wzsb.net.RetrofitManager
import com.dravelin.com.wzsb.net.RetryWhenToken
import com.dravelin.com.wzsb.scheduler.SchedulerUtils

import io.reactivex.Observable

/**
 * Has no fields, so instances carry no state between calls and each call builds a fresh chain.
 */
class ManagerModel {

    /**
     * Any Int value of isClose goes to the service unchecked, and the body is a list of
     * CloseListBean.
     */
    fun examineList(isClose: Int): Observable<BaseResponse<MutableList<ManagerBean.CloseListBean>>> =
            RetrofitManager.service
                    .examineList(isClose)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * code is forwarded as given, with no check for blank input, and the body is a single
     * DetailBean rather than a list.
     */
    fun getDetailByCode(code: String): Observable<BaseResponse<ManagerBean.DetailBean>> =
            RetrofitManager.service
                    .getDetailByCode(code)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Takes no arguments, so every subscription and every retry sends the identical request.
     */
    fun getApplyListCount(): Observable<BaseResponse<ManagerBean.ApplyListCountBean>> =
            RetrofitManager.service
                    .getApplyListCount()
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Arguments go to the service in the order search, status, count, page. This class keeps no
     * paging state, so the caller must pass the next page value for each further batch.
     */
    fun getApplyList(search: String, status: Int, count: Int, page: Int): Observable<BaseResponse<ManagerBean.ApplyListBean>> =
            RetrofitManager.service
                    .getApplyList(search, status, count, page)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * The body is a list of ApplyMaterialItemBean for the given id, which is forwarded unchecked.
     */
    fun getApplyMaterial(id: String): Observable<BaseResponse<MutableList<ManagerBean.ApplyMaterialItemBean>>> =
            RetrofitManager.service
                    .getApplyMaterial(id)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Parameterless, like getWareHouseUserList below, and returns a list of WareHouseItemBean.
     */
    fun getWareHouseList(): Observable<BaseResponse<MutableList<ManagerBean.WareHouseItemBean>>> =
            RetrofitManager.service
                    .getWareHouseList()
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun getWareHouseUserList(): Observable<BaseResponse<MutableList<ManagerBean.WareHouseUserItemBean>>> =
            RetrofitManager.service
                    .getWareHouseUserList()
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * The submit bean is sent exactly as passed, with no validation here, and the body is an Int.
     */
    fun addMaterialRemark(info: ManagerSubmitBean.InsertMaterialRemarkBean): Observable<BaseResponse<Int>> =
            RetrofitManager.service
                    .addMaterialRemark(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Takes the same ReceiverSignBean type as addReceiveSignature and also yields a String, but
     * calls the service's generator method instead.
     */
    fun generator(info: ManagerSubmitBean.ReceiverSignBean): Observable<BaseResponse<String>> =
            RetrofitManager.service
                    .generator(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Like passApply, rejectApply and updateTimeByManager, this method returns an Int body.
     */
    fun saveEditMaterial(info: ManagerSubmitBean.EditMaterialBean): Observable<BaseResponse<Int>> =
            RetrofitManager.service
                    .saveEditMaterial(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Shares its argument and result types with generator, but calls the service's
     * addReceiveSignature method.
     */
    fun addReceiveSignature(info: ManagerSubmitBean.ReceiverSignBean): Observable<BaseResponse<String>> =
            RetrofitManager.service
                    .addReceiveSignature(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Uses ManagerSignBean rather than ReceiverSignBean, and its body is a String.
     */
    fun addManagerSignature(info: ManagerSubmitBean.ManagerSignBean): Observable<BaseResponse<String>> =
            RetrofitManager.service
                    .addManagerSignature(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * passApply and rejectApply take separate bean types and call separate service methods, even
     * though both return Int.
     */
    fun passApply(info: ManagerSubmitBean.PassApplyBean): Observable<BaseResponse<Int>> =
            RetrofitManager.service
                    .passApply(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun rejectApply(info: ManagerSubmitBean.RejectApplyBean): Observable<BaseResponse<Int>> =
            RetrofitManager.service
                    .rejectApply(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * EditTimeBean is forwarded unchanged to updateTimeByManager.
     */
    fun updateTimeByManager(info: ManagerSubmitBean.EditTimeBean): Observable<BaseResponse<Int>> =
            RetrofitManager.service
                    .updateTimeByManager(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * The body is a list of ApplyProjectBean looked up by id.
     */
    fun getApplyProject(id: String): Observable<BaseResponse<MutableList<ManagerBean.ApplyProjectBean>>> =
            RetrofitManager.service
                    .getApplyProject(id)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * The three print-data methods all yield PrintData. This one is keyed by id alone.
     */
    fun getPrintData(id: String): Observable<BaseResponse<ManagerBean.PrintData>> =
            RetrofitManager.service
                    .getPrintData(id)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Sends id first and projectId second to getPrintTransferData.
     */
    fun getPrintTransferData(id: String, projectId: String): Observable<BaseResponse<ManagerBean.PrintData>> =
            RetrofitManager.service
                    .getPrintTransferData(id, projectId)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Calls the service's getPrintTransferData2 with only projectId and yields the same PrintData
     * type as the two-argument form above.
     */
    fun getPrintTransferDataByProject(projectId: String): Observable<BaseResponse<ManagerBean.PrintData>> =
            RetrofitManager.service
                    .getPrintTransferData2(projectId)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * The body is a String, and the token and retry steps match those of the other calls.
     */
    fun trialPrint(info: ManagerSubmitBean.TrialPrintBean): Observable<BaseResponse<String>> =
            RetrofitManager.service
                    .trialPrint(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())
}
