/*
 * Wraps team and project requests on RetrofitManager.service and hands each one back as an RxJava
 * Observable of a BaseResponse. Each method takes the service call and applies the
 * SchedulerUtils.ioToMain transformer. In the chained methods, each emitted response then goes
 * through FlatMapToken and each error through RetryWhenToken. Callers subscribe to and dispose of
 * the returned Observable; nothing here subscribes.
 */
package com.dravelin.com.wzsb.mvp.model

import com.dravelin.com.wzsb.mvp.model.bean.CommonBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.FlatMapToken
import com.dravelin.com.wzsb.net.RetrofitManager
import com.dravelin.com.wzsb.net.RetryWhenToken
import com.dravelin.com.wzsb.scheduler.SchedulerUtils
import io.reactivex.Observable

/**
 * Holds no fields, so methods can be called in any order. Each call builds a new chain from
 * RetrofitManager.service, and separate calls share nothing.
 */
class TeamModel {

    /**
     * retryWhen comes last so that errors from both the service call and FlatMapToken reach
     * RetryWhenToken. A retry resubscribes the whole chain, which issues applyDetermine on the
     * service again.
     */
    fun applyDetermine(): Observable<BaseResponse<String>> =
            RetrofitManager
                    .service
                    .applyDetermine()
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * search goes unchanged to the service's getMineProject, and nothing is checked here.
     */
    fun getMineProject(search: String): Observable<BaseResponse<CommonBean.ProjectListBeam>> =
            RetrofitManager
                    .service
                    .getMineProject(search)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Calls the service's getProjectMaterialByProjectId, so id is a project id, and the result is
     * a mutable list of ProjectMaterialItemBean.
     */
    fun getProjectMaterial(id: String): Observable<BaseResponse<MutableList<TeamBean.ProjectMaterialItemBean>>> =
            RetrofitManager
                    .service
                    .getProjectMaterialByProjectId(id)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun getDetailByProjectId(id: String): Observable<BaseResponse<TeamBean.DetailBean>> =
            RetrofitManager
                    .service
                    .getDetailByProjectId(id)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun getRecordListCount(): Observable<BaseResponse<TeamBean.ApplyListCountBean>> =
            RetrofitManager
                    .service
                    .getRecordListCount()
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * status is passed straight through as an Int, and this class sets no range on it.
     */
    fun getRecordList(status: Int): Observable<BaseResponse<MutableList<TeamBean.RecordItemBean>>> =
            RetrofitManager
                    .service
                    .getRecordList(status)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun getHoliday(): Observable<BaseResponse<MutableList<TeamBean.HolidayBean>>> =
            RetrofitManager
                    .service
                    .getHoliday()
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun getTime(): Observable<BaseResponse<MutableList<TeamBean.TimeBean>>> =
            RetrofitManager
                    .service
                    .getTime()
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Sends info whole to checkDateTime and emits the Int result from the response without reading
     * it.
     */
    fun checkDateTime(info: TeamSubmitBean.CheckDateTimeBean): Observable<BaseResponse<Int>> =
            RetrofitManager
                    .service
                    .checkDateTime(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * info is sent whole, and the String payload of the response is passed on unparsed.
     */
    fun addUserSignature(info: TeamSubmitBean.UserSignBean): Observable<BaseResponse<String>> =
            RetrofitManager
                    .service
                    .addUserSignature(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun addBookMaterial(info: TeamSubmitBean.InsertBookBean): Observable<BaseResponse<String>> =
            RetrofitManager
                    .service
                    .addBookMaterial(info)
                    .compose(SchedulerUtils.ioToMain())

    fun updateTimeByTeam(info: TeamSubmitBean.EditTimeBean): Observable<BaseResponse<String>> =
            RetrofitManager
                    .service
                    .updateTimeByTeam(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun updateTransfer(info: TeamSubmitBean.EditTransferBean): Observable<BaseResponse<String>> =
            RetrofitManager
                    .service
                    .updateTransfer(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    fun getProjectProbability(): Observable<BaseResponse<MutableList<TeamBean.PrintDataBean>>> =
            RetrofitManager
                    .service
                    .getProjectProbability()
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Closes one project per request, described by a single CloseProjectBean.
     */
    fun closeProject(info: TeamSubmitBean.CloseProjectBean): Observable<BaseResponse<Boolean>> =
            RetrofitManager
                    .service
                    .closeProject(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * Sends the whole list in one request, so a retry through RetryWhenToken resends every bean in
     * it. The response is one Boolean, not one per item.
     */
    fun closeProjectList(info: MutableList<TeamSubmitBean.CloseProjectBean>): Observable<BaseResponse<Boolean>> =
            RetrofitManager
                    .service
                    .closeProjectList(info)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())
}
