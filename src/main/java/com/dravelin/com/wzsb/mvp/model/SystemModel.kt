/*
 * Sends multipart image uploads and raw file downloads through RetrofitManager.service. The upload
 * chains apply SchedulerUtils.ioToMain, then FlatMapToken, then RetryWhenToken, so a retry resends
 * the multipart request. The download chain stops after the scheduler transformer and emits the
 * raw ResponseBody.
 */
package com.dravelin.com.wzsb.mvp.model

import com.dravelin.com.wzsb.mvp.model.bean.ImageBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.FlatMapToken
import com.dravelin.com.wzsb.net.RetrofitManager
import com.dravelin.com.wzsb.net.RetryWhenToken
import com.dravelin.com.wzsb.scheduler.SchedulerUtils

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

/**
 * Keeps no state, so each method only assembles a chain for the caller to subscribe to.
 */
class SystemModel {

    /**
     * Sends one multipart part and gets back a single ImageBean.
     */
    fun uploadImage(file: MultipartBody.Part): Observable<BaseResponse<ImageBean>> =
            RetrofitManager.service
                    .uploadImage(file)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * The whole array is sent in one request and the body is a list of ImageBean, so one failure
     * or retry covers every file together.
     */
    fun uploadImages(files: Array<MultipartBody.Part>): Observable<BaseResponse<MutableList<ImageBean>>> =
            RetrofitManager.service
                    .uploadImages(files)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    // Raw file download: no token handling, only thread switching
    fun download(path: String): Observable<ResponseBody> =
            RetrofitManager.service
                    .downloadFile(path)
                    .compose(SchedulerUtils.ioToMain())
}
