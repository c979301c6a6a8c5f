package com.dravelin.com.wzsb.image

import java.io.Serializable

/**
 * A picture in a picture list: its path, its name and its time. The lists use time -1 for a
 * picture already on the server and 0 for the add button's place.
 */
class ImageEntity(val path: String, val name: String, val time: Long) : Serializable
