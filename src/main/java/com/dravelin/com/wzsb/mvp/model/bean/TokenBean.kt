/*
 * Immutable pair of a token string and its Long expiration.
 */
package com.dravelin.com.wzsb.mvp.model.bean

data class TokenBean(val expiration:Long, val token:String)
