package com.quamevex.zhadui.utils

/**
 * matches needs the whole string to fit, so spaces or +86 fail.
 */
object CheckInputUtil {
    /** A mainland mobile number: 11 digits, 1 then 3-9 then nine digits. */
    fun checkPhone(phone: String) = phone.matches(Regex("1[3-9]\\d{9}"))
}
