/*
 * Builds the message list and message detail requests on RetrofitManager.service. Each request
 * goes through the SchedulerUtils.ioToMain transformer, then FlatMapToken, then a RetryWhenToken
 * retry, in that order.
 */
package com.dravelin.com.wzsb.mvp.model

import com.dravelin.com.wzsb.mvp.model.bean.MsgItemBean
import com.dravelin.com.wzsb.mvp.model.bean.MsgListBean
import com.dravelin.com.wzsb.net.BaseResponse
import com.dravelin.com.wzsb.net.FlatMapToken
import com.dravelin.com.wzsb.net.RetrofitManager
import com.dravelin.com.wzsb.net.RetryWhenToken
import com.dravelin.com.wzsb.scheduler.SchedulerUtils

import io.reactivex.Observable

class MsgModel {

    /**
     * count and page go to queryMsg unchanged, and the caller must track the page because this
     * class stores none.
     */
    fun queryList(count: Int, page: Int): Observable<BaseResponse<MsgListBean>> =
            RetrofitManager.service
                    .queryMsg(count, page)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

    /**
     * A retry resubscribes to the chain, so it sends msgDetail again for the same id.
     */
    fun getDetail(id: String): Observable<BaseResponse<MsgItemBean>> =
            RetrofitManager.service
                    .msgDetail(id)
                    .compose(SchedulerUtils.ioToMain())
                    .flatMap(FlatMapToken())
                    .retryWhen(RetryWhenToken())

}
