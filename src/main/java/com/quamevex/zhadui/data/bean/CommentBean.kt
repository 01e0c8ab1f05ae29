/*
 * Holds one comment and its publisher; reply_list nests further CommentBean values, making the
 * type recursive.
 */
package com.quamevex.zhadui.data.bean

data class CommentBean(
    var comment_id: String,
    var user_id: String,
    var publisher: String,
    var sex: String,
    var comment: String,
    var create_time: String,
    var reply_list: List<CommentBean>,
    var avatar: String,
    var auth: String
)
