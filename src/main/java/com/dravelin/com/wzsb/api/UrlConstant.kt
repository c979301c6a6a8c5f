/*
 * Holds the server base addresses and turns image paths into full URLs by prefixing relative ones.
 */
package com.dravelin.com.wzsb.api

object UrlConstant {

    // 网络请求基地址
    const val BASE_URL = "http://203.0.113.10:9021/api/"

    // 图片基础地址
    private const val BASE_IMAGE_URL = "http://203.0.113.10:9021/api/static/img/"


    // 获取图片地址
    fun getImgURL(url: String): String {
        return if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        } else {
            // For example, "a.png" becomes the image base plus "a.png"; a path starting with "/"
            // keeps that slash after the base.
            BASE_IMAGE_URL + url
        }
    }
}
