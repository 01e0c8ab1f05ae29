package com.quamevex.zhadui.data.bean

import java.io.Serializable

/**
 * 用户信息
 */
data class UserInfo(
    //个人形象标签
    var image_info: String? = null,
    var user_id: String? = null,
    var follow_flag: Boolean? = null,
    var id: String? = null,
    var avatar: String? = null,
    var nickname: String? = null,
    var sex: String? = null,
    var province: String? = null,
    var city: String? = null,
    var signature: String? = null,
    var register_flag: Boolean = false,
    var age: String? = null,
    var rule_type: String? = null,
    var follow_count: String? = null,//关注数量
    var publish_count: String? = null,//发布数量
    var fans_count: String? = null,//粉丝数量
    var career: String? = null,
    var constellation: String? = null,
    var im_user_sign: String? = null,
    var phone: String? = null,
    var token: String? = null,
    var auth: String? = null,
    var unread_count: Int? = null,
    var activity: InvitationBean? = null
):Serializable
