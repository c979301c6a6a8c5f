/*
 * Mutable data holder pairing an id with avatar and sign strings.
 */
package com.dravelin.com.wzsb.mvp.model.bean

data class EditSculptureBean(
        var id: String,
        var avatar: String,
        var sign: String
)
