package com.dravelin.com.wzsb

import com.dravelin.com.wzsb.mvp.model.bean.TeamSubmitBean
import com.dravelin.com.wzsb.mvp.model.bean.UserBean

/**
 * These values live only as long as the process; userBean and insertBookBean must be set again
 * after it restarts.
 */
object Constants {

    // The signed-in user, set from user/info before the role's home opens.
    lateinit var userBean: UserBean

    // The booking being put together, from ChooseProjectActivity to ConfirmActivity.
    var insertBookBean = TeamSubmitBean.InsertBookBean()

    // Keys of the stored login.
    const val LOGIN_TOKEN = "login_token"
    const val IS_LOGIN = "is_login"
    const val LOGIN_TYPE = "login_type"
    const val LOGIN_PHONE = "login_phone"
    const val LOGIN_PWD = "login_pwd"
    const val LOGIN_OPENID = "login_openid"

    // Intent extras.
    const val MSG_ID = "msg_id"
    const val BUNDLE_TRANSFER_DATA = "bundle_transfer_data"
    const val BUNDLE_TRANSFER_INDEX = "bundle_transfer_index"

    // LiveDataBus keys: the value posted is the status whose lists must reload.
    const val Refresh_Record = "refresh_record"
    const val Refresh_Close_Record = "refresh_close_record"

    // The app's id with WeChat's open platform.
    const val WX_APPID = "wx6d2c8f3b1a4e5f70"

    /**
     * User 12 gets the alias "wzsb_12".
     */
    private const val PUSH_ALIAS_PREFIX = "wzsb_"

    /**
     * Code AB12 becomes "wzsb:transfer:AB12" and reads back as AB12. Spaces around a scanned text
     * are trimmed first.
     */
    private const val QR_CODE_PREFIX = "wzsb:transfer:"

    /**
     * The push alias of a user, by the user's id.
     */
    fun getPushAlias(id: Long): String = PUSH_ALIAS_PREFIX + id

    /**
     * Throws NumberFormatException when id is not a whole number.
     */
    fun getPushAlias(id: String): String = getPushAlias(id.toLong())

    /**
     * The text of the QR code that shows a transfer code; getQRCode reads the code back.
     */
    fun getQRCodeContent(transferCode: String): String = QR_CODE_PREFIX + transferCode

    /**
     * The transfer code in a scanned QR text; a text without the app's prefix is taken as the code.
     */
    fun getQRCode(content: String): String = content.trim().removePrefix(QR_CODE_PREFIX)
}
