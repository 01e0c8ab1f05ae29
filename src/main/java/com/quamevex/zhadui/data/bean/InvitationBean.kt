/*
 * Holds one activity post as plain values: numbers and coordinates kept as strings, nullable audio
 * fields, three boolean flags and the list of joined users.
 */
package com.quamevex.zhadui.data.bean

import java.io.Serializable

/**
 * Implements Serializable, so Java serialization of an instance also serializes join_user_list,
 * and succeeds only if each UserInfo in it is serializable.
 */
data class InvitationBean(
    var user_id: String,
    var auth: String,
    var content: String,
    var image_list: List<String>,
    var audio: String?,
    var audio_second: String?,
    var tag: String,
    var location: String,
    var validity_period: String,
    var latitude: String,
    var avatar: String,
    var publisher: String,
    var sex: String,
    var activity_id: String,
    var longitude: String,
    var comment_count: String,
    var like_count: String,
    var city: String,
    var create_time: String,

    var like_flag: Boolean,
    var follow_flag: Boolean,
    var join_flag: Boolean,
    var join_user_list: List<UserInfo>
): Serializable
