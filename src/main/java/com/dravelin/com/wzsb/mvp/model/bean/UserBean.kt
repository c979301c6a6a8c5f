/*
 * Holds one user's profile; avatar, messageCount and sign can change after construction, the other
 * fields cannot.
 */
package com.dravelin.com.wzsb.mvp.model.bean

data class UserBean(
        var avatar: String,
        val companyId: String,
        val groupId: String,
        val id: String,
        var messageCount: Int,
        val name: String,
        val type: Int,
        val userName: String,
        var sign:String//个性签名
)
