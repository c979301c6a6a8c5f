/*
 * Describes an image record and converts it to and from JSON text with Gson, singly or as a list.
 */
package com.dravelin.com.wzsb.mvp.model.bean

import com.google.gson.Gson

data class ImageBean(
        val group: String,
        val id: String,
        val name: String,
        var uri: String
)

/**
 * Empty text yields an empty list without parsing; other text must be a JSON array.
 */
fun strToListImageBean(pic: String): MutableList<ImageBean> =
    if (pic.isEmpty()) mutableListOf()
    else Gson().fromJson(pic, Array<ImageBean>::class.java).toMutableList()

/**
 * Empty text yields null instead of parsing.
 */
fun strToImageBean(pic: String): ImageBean? =
    if (pic.isEmpty()) null
    else Gson().fromJson(pic, ImageBean::class.java)

fun imageBeanToStr(imageBean: ImageBean): String =
    Gson().toJson(imageBean)

fun listImageBeanToStr(list: List<ImageBean>): String =
    Gson().toJson(list)
