package com.dravelin.com.wzsb.mvp.model.bean

/**
 * 设置密码
 */
data class ChangePwdInfo (val phone: String, val verifyCode: String, val password: String)
