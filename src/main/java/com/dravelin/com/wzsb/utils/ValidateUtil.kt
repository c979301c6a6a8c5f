package com.dravelin.com.wzsb.utils

object ValidateUtil {

    /**
     * What isValidPassword asks of a password.
     */
    const val passwordErrorText = "密码须为6-16位字母和数字的组合"

    // A mainland mobile number: 11 digits starting with 13 to 19.
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    // A landline number: area code of 3 or 4 digits starting with 0, an optional "-", then 7 or 8
    // digits.
    private val TEL = Regex("^0\\d{2,3}-?\\d{7,8}$")

    // 6 to 16 letters and digits, with at least one of each.
    private val PASSWORD = Regex("^(?=.*\\d)(?=.*[A-Za-z])[A-Za-z\\d]{6,16}$")

    /**
     * The whole string must match: "13912345678" passes, while " 13912345678" and "12912345678"
     * fail.
     */
    fun isValidMobilePhone(phone: String): Boolean = MOBILE.matches(phone)

    fun isValidTelPhone(phone: String): Boolean = TEL.matches(phone)

    /**
     * "abc12345" passes, and "abcdefgh" fails for want of a digit.
     */
    fun isValidPassword(password: String): Boolean = PASSWORD.matches(password)
}
