/*
 * Message list plus a total count that is stored apart from the list's size.
 */
package com.dravelin.com.wzsb.mvp.model.bean

data class MsgListBean(
    val list: List<MsgItemBean>,
    val total: Int
)
