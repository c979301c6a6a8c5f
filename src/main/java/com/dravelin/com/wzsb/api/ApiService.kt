/*
 * Declares the app's HTTP endpoints as a Retrofit interface, from which Retrofit builds an
 * implementation that turns each method call into a request whose path is resolved against the
 * configured base URL. The methods cover account actions (login by password or by openId, avatar,
 * password, binding, verification codes), image uploads, project information lists, team-side
 * construction applications, notice messages, a manager-side apply flow of listing, signing,
 * passing, rejecting and printing, and a raw file download. Each returns an RxJava Observable;
 * with Retrofit's RxJava adapter the request runs only when that Observable is subscribed, and
 * every new subscription sends it again. All methods except the download wrap their payload in
 * BaseResponse. @Body objects go through whatever converter the Retrofit instance registers, while
 * @Query values are URL-encoded and appended to the URL.
 */
package com.dravelin.com.wzsb.api

import com.dravelin.com.wzsb.mvp.model.bean.BindInfo
import com.dravelin.com.wzsb.mvp.model.bean.ChangePwdInfo
import com.dravelin.com.wzsb.mvp.model.bean.CommonBean
import com.dravelin.com.wzsb.mvp.model.bean.EditSculptureBean
import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.mvp.model.bean.LoginInfo
import com.dravelin.com.wzsb.mvp.model.bean.ManagerBean
import com.dravelin.com.wzsb.mvp.model.bean.ManagerSubmitBean
import com.dravelin.com.wzsb.mvp.model.bean.MsgItemBean
import com.dravelin.com.wzsb.mvp.model.bean.MsgListBean
import com.dravelin.com.wzsb.mvp.model.bean.OtherBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamBean
import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.mvp.model.bean.TokenBean
import com.dravelin.com.wzsb.mvp.model.bean.UserBean
import com.dravelin.com.wzsb.net.BaseResponse

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * ================================================
 * Api 引用应用程序中的全部请求 URL, Retrofit 会根据 Api 中定义的请求方法参数类型以及注解类型解析和处理每一个请求地址
 * ================================================
 */
interface ApiService {

    // 登录
    @POST("user/login")
    fun login(@Body info: LoginInfo): Observable<BaseResponse<TokenBean>>

    // 通过 openId 登录
    @GET("user/auth/login")
    fun login(@Query("openId") openId: String): Observable<BaseResponse<TokenBean>>

    // 修改头像
    @POST("user/editSculpture")
    fun updateUserPic(@Body info: EditSculptureBean): Observable<BaseResponse<String>>

    // 修改密码
    @POST("user/forget/password")
    fun changePwd(@Body info: ChangePwdInfo): Observable<BaseResponse<Int>>

    // 退出登录
    @GET("user/logout")
    fun logout(): Observable<BaseResponse<Boolean>>

    // 绑定openID
    @POST("user/relation")
    fun bind(@Body info: BindInfo): Observable<BaseResponse<String>>

    // 获取验证码
    @GET("user/verify/code")
    fun getCode(@Query("mobile") mobile: String, @Query("type") type: Int): Observable<BaseResponse<String>>

    // 获取用户信息
    @GET("user/info")
    fun userInfo(): Observable<BaseResponse<UserBean>>

    // 上传图片
    @Multipart
    @POST("fileUpload/image")
    fun uploadImage(
            @Part file: MultipartBody.Part): Observable<BaseResponse<ImageBean>>

    // 批量文件上传
    @Multipart
    @POST("fileUpload/attaches")
    fun uploadImages(
            @Part files: Array<MultipartBody.Part>): Observable<BaseResponse<MutableList<ImageBean>>>

    // 信息公布列表
    @GET("projectManagement/projectList")
    fun getProject(@Query("searchValue") search: String): Observable<BaseResponse<OtherBean.ProjectListBean>>

    // 计划列表
    @GET("projectManagement/projectBookMessage")
    fun getProjectBook(@Query("projectId") projectId: String): Observable<BaseResponse<MutableList<OtherBean.ProjectBookBean>>>

    // 信用列表
    @GET("projectManagement/projectFaithMessage")
    fun getProjectFaith(@Query("projectId") projectId: String): Observable<BaseResponse<MutableList<OtherBean.ProjectFaithBean>>>

    // 需求列表
    @GET("projectManagement/projectMaterialMessage")
    fun getProjectMaterial(@Query("projectId") projectId: String): Observable<BaseResponse<MutableList<OtherBean.ProjectMaterialBean>>>

    /**
     * Fetches one project's details rather than a list: unlike the three projectManagement calls
     * above it, the result is a single OtherBean.ProjectInfoBean inside BaseResponse. The
     * projectId string is sent as a query parameter, so getProjectInfo("42") issues GET
     * projectManagement/projectMessage?projectId=42 relative to the base URL. The book, faith and
     * material list calls take the same projectId, so one id can drive all four requests for a
     * project.
     */
    @GET("projectManagement/projectMessage")
    fun getProjectInfo(@Query("projectId") projectId: String): Observable<BaseResponse<OtherBean.ProjectInfoBean>>

    // 查询预申请日期时间
    @POST("construction/pre")
    fun checkDateTime(@Body bean: TeamSubmitBean.CheckDateTimeBean): Observable<BaseResponse<Int>>

    // 确定预申请
    @GET("construction/applyDetermine")
    fun applyDetermine(): Observable<BaseResponse<String>>

    // 获取时间段集合
    @GET("construction/getTime")
    fun getTime(): Observable<BaseResponse<MutableList<TeamBean.TimeBean>>>

    // 获取项目概率列表
    @GET("construction/applyProject")
    fun getProjectProbability(): Observable<BaseResponse<MutableList<TeamBean.PrintDataBean>>>

    // 获取配套的材料科目
    @GET("construction/getMaterialById")
    fun getProjectMaterialByProjectId(@Query("id") id: String): Observable<BaseResponse<MutableList<TeamBean.ProjectMaterialItemBean>>>

    // 修改交接时间地点
    @PUT("construction/updateTransfer")
    fun updateTransfer(@Body bean: TeamSubmitBean.EditTransferBean): Observable<BaseResponse<String>>

    // 添加图纸材料
    @POST("construction/addBookMaterial")
    fun addBookMaterial(@Body bean: TeamSubmitBean.InsertBookBean): Observable<BaseResponse<String>>

    // 保存用户签名
    @PUT("construction/autograph")
    fun addUserSignature(@Body bean: TeamSubmitBean.UserSignBean): Observable<BaseResponse<String>>

    // 修改时间
    @PUT("construction/updateTime")
    fun updateTimeByTeam(@Body timeBean: TeamSubmitBean.EditTimeBean): Observable<BaseResponse<String>>

    // 获取节假日集合
    @GET("construction/getDate")
    fun getHoliday(): Observable<BaseResponse<MutableList<TeamBean.HolidayBean>>>

    // 查询记录
    @GET("construction/record")
    fun getRecordList(@Query("status") status: Int): Observable<BaseResponse<MutableList<TeamBean.RecordItemBean>>>

    // 查询记录数量
    @GET("construction/listCount")
    fun getRecordListCount(): Observable<BaseResponse<TeamBean.ApplyListCountBean>>

    // 查询记录详情
    @GET("construction/getDetails")
    fun getDetailByProjectId(@Query("id") id: String): Observable<BaseResponse<TeamBean.DetailBean>>

    // 项目结束申请
    @PUT("construction/closeProject")
    fun closeProject(@Body closeProjectBean: TeamSubmitBean.CloseProjectBean): Observable<BaseResponse<Boolean>>

    // 批量项目结束申请
    @PUT("construction/closeProjectList")
    fun closeProjectList(@Body closeProjectBean: MutableList<TeamSubmitBean.CloseProjectBean>): Observable<BaseResponse<Boolean>>

    // 获取我的项目列表
    @GET("construction/list")
    fun getMineProject(@Query("searchValue") search: String): Observable<BaseResponse<CommonBean.ProjectListBeam>>

    // 查询通知消息列表
    @GET("notice/list")
    fun queryMsg(@Query("count") size: Int, @Query("page") page: Int): Observable<BaseResponse<MsgListBean>>

    // 查询通知消息详情
    @GET("notice/detail")
    fun msgDetail(@Query("id") id: String): Observable<BaseResponse<MsgItemBean>>

    // 管理人进出单准备数量
    @GET("apply/listCount")
    fun getApplyListCount(): Observable<BaseResponse<ManagerBean.ApplyListCountBean>>

    /**
     * Sends ManagerSubmitBean.EditTimeBean as the PUT body to apply/ware/change and yields an Int
     * in BaseResponse. This is a different type and path from the team-side updateTimeByTeam,
     * which PUTs TeamSubmitBean.EditTimeBean to construction/updateTime and yields a String, so
     * changing one bean or endpoint leaves the other untouched. Retrofit serializes the bean with
     * the registered converter, so its field names must match what this endpoint reads.
     */
    @PUT("apply/ware/change")
    fun updateTimeByManager(@Body timeBean: ManagerSubmitBean.EditTimeBean): Observable<BaseResponse<Int>>

    // 获取查询列表
    @GET("apply/list")
    fun getApplyList(@Query("searchValue") search: String, @Query("status") status: Int, @Query("count") count: Int, @Query("page") page: Int): Observable<BaseResponse<ManagerBean.ApplyListBean>>

    // 获取查询详情
    @GET("apply/detail/code")
    fun getDetailByCode(@Query("code") code: String): Observable<BaseResponse<ManagerBean.DetailBean>>

    // 获取申请单详情页中的申请项目
    @GET("apply/projects")
    fun getApplyProject(@Query("id") applyId: String): Observable<BaseResponse<MutableList<ManagerBean.ApplyProjectBean>>>

    // 获取申请单详情页中的料单集合
    @GET("apply/materials")
    fun getApplyMaterial(@Query("id") applyId: String): Observable<BaseResponse<MutableList<ManagerBean.ApplyMaterialItemBean>>>

    // 获取仓库列表
    @GET("apply/ware")
    fun getWareHouseList(): Observable<BaseResponse<MutableList<ManagerBean.WareHouseItemBean>>>

    // 添加图纸备注/替换额头字样
    @PUT("apply/add/material")
    fun addMaterialRemark(@Body bean: ManagerSubmitBean.InsertMaterialRemarkBean): Observable<BaseResponse<Int>>

    // 管理人登录签名
    @PUT("apply/receive/sign")
    fun addManagerSignature(@Body manSignBean: ManagerSubmitBean.ManagerSignBean): Observable<BaseResponse<String>>

    // 领取人登录签名
    @POST("apply/autograph")
    fun addReceiveSignature(@Body bean: ManagerSubmitBean.ReceiverSignBean): Observable<BaseResponse<String>>

    // 同意申请
    @PUT("apply/pass")
    fun passApply(@Body bean: ManagerSubmitBean.PassApplyBean): Observable<BaseResponse<Int>>

    // 生成条码
    @POST("apply/generator/data")
    fun generator(@Body manSignBean: ManagerSubmitBean.ReceiverSignBean): Observable<BaseResponse<String>>

    // 获取打印数据
    @GET("apply/print/data")
    fun getPrintData(@Query("id") applyId: String): Observable<BaseResponse<ManagerBean.PrintData>>

    // 获取打印转库数据
    @GET("apply/print/transfer/data")
    fun getPrintTransferData(@Query("id") applyId: String, @Query("projectId") pid: String): Observable<BaseResponse<ManagerBean.PrintData>>

    // 获取打印转库数据
    @GET("apply/print/transfer/data2")
    fun getPrintTransferData2(@Query("projectId") pid: String): Observable<BaseResponse<ManagerBean.PrintData>>

    // 领用人拒绝领用
    @PUT("apply/reject")
    fun rejectApply(@Body bean: ManagerSubmitBean.RejectApplyBean): Observable<BaseResponse<Int>>

    // 保存领用人领料数量
    @POST("apply/save/material")
    fun saveEditMaterial(@Body bean: ManagerSubmitBean.EditMaterialBean): Observable<BaseResponse<Int>>

    // 试打印前通过并且告知库管人
    @PUT("apply/trialPrint")
    fun trialPrint(@Body bean: ManagerSubmitBean.TrialPrintBean): Observable<BaseResponse<String>>

    // 获取领用人集合
    @GET("apply/wareHouse/list")
    fun getWareHouseUserList(): Observable<BaseResponse<MutableList<ManagerBean.WareHouseUserItemBean>>>

    // 获取审核列表
    @GET("apply/examineList")
    fun examineList(@Query("isClose") isClose: Int): Observable<BaseResponse<MutableList<ManagerBean.CloseListBean>>>

    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Observable<ResponseBody>

}
