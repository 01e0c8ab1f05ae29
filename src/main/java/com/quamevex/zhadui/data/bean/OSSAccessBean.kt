package com.quamevex.zhadui.data.bean

import java.io.Serializable

/**
 * oss密钥
 */
data class OSSAccessBean(
    var access_key_id: String,
    var access_key_secret: String,
    var security_token: String
): Serializable
