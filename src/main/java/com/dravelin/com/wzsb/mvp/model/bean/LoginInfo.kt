/*
 * Mutable holder for a user name and password pair.
 */
package com.dravelin.com.wzsb.mvp.model.bean

data class LoginInfo(
    var userName: String,
    var password: String
)
