/*
 * Groups a user name, code and openId into one immutable value.
 */
package com.dravelin.com.wzsb.mvp.model.bean

data class BindInfo (val userName: String, val code: String, val openId: String)
