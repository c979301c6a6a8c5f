/*
 * Immutable message record in which type and isRead are plain Ints and both dates are kept as
 * strings.
 */
package com.dravelin.com.wzsb.mvp.model.bean

data class MsgItemBean(
    val id: String,
    val title: String,
    val content: String,
    val type: Int,
    val target: String,
    val isRead: Int,
    val createDate: String,
    val updateDate: String
)
