/*
 * Maps a thrown error to the message to show and records its kind in the shared errorCode. The
 * views use that code to pick a no-network screen or an error screen.
 */
package com.dravelin.com.wzsb.net.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * Turns a failed request into the message to show, and sets errorCode to its kind.
 */
object ExceptionHandle {

    /**
     * Every call overwrites this, so it must be read right after handleException and before
     * another failure is handled.
     */
    var errorCode = ErrorStatus.UNKNOWN_ERROR

    fun handleException(e: Throwable): String {
        e.printStackTrace()
        val errorMsg: String
        when (e) {
            is SocketTimeoutException, is ConnectException, is UnknownHostException -> {
                errorCode = ErrorStatus.NETWORK_ERROR
                errorMsg = "网络连接异常"
            }
            is JsonParseException, is JSONException, is ParseException -> {
                errorCode = ErrorStatus.SERVER_ERROR
                errorMsg = "数据解析异常"
            }
            is HttpException -> {
                errorCode = ErrorStatus.SERVER_ERROR
                // The HTTP status goes into the message, so a 500 reply ends with (500).
                errorMsg = "服务器异常(${e.code()})"
            }
            is ApiException -> {
                errorCode = ErrorStatus.SERVER_ERROR
                // An ApiException shows the back end's own message. Only a null message falls back
                // to the fixed text.
                errorMsg = e.message ?: "请求失败"
            }
            else -> {
                errorCode = ErrorStatus.UNKNOWN_ERROR
                errorMsg = "未知错误，请稍后重试"
            }
        }
        return errorMsg
    }
}
