package com.dravelin.com.wzsb.net.exception

/**
 * A reply of the back end that failed the request, with its code and message.
 */
class ApiException(val code: Int, message: String) : RuntimeException(message)
