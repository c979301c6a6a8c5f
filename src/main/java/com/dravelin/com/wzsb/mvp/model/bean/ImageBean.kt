package com.dravelin.com.wzsb.mvp.model.bean

/**
 * Only uri is mutable; the other fields stay fixed after construction.
 */
data class ImageBean(
        val group: String,
        val id: String,
        val name: String,
        var uri: String
)
