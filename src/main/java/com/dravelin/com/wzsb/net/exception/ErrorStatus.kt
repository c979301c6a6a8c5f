package com.dravelin.com.wzsb.net.exception

/**
 * The kinds of failure that the views tell apart.
 */
object ErrorStatus {

    /**
     * Set by ExceptionHandle. Each must stay distinct from TOKEN_INVALID and 200.
     */
    const val UNKNOWN_ERROR = 1002

    const val SERVER_ERROR = 1003

    const val NETWORK_ERROR = 1004

    /**
     * The back end's code for a missing or expired token.
     */
    const val TOKEN_INVALID = 401
}
