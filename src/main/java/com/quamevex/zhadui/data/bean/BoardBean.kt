/*
 * Holds one board message, its publisher's details and one reply; only reply_content may be
 * omitted, defaulting to null.
 */
package com.quamevex.zhadui.data.bean

data class BoardBean(
    var message_id: String,
    var user_id: String,
    var publisher: String,
    var sex: String,
    var auth: String,
    var content: String,
    var create_time: String,
    var reply_avatar: String,
    var avatar: String,
    var reply_nickname: String,
    var reply_content: String? = null,
    var reply_time: String
)
