package com.dravelin.com.wzsb.net

/**
 * Every reply of the back end: code 200 is success, any other code carries the message to show.
 * Covariant, so a reply of MutableList data is also a reply of List data.
 */
class BaseResponse<out T>(val code: Int, val message: String, val data: T)
