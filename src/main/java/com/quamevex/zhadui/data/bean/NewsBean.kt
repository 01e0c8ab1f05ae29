package com.quamevex.zhadui.data.bean

/**
 * 动态
 */
data class NewsBean(
    var type: String,
    var user_id: String,
    var nickname: String,
    var avatar: String,
    var sex: String,
    var auth: String,
    var id: String,
    var create_time: String,
    var activity_id: String,
    var content: String,
    var location: String? = null,
    var activity_time: String
)
