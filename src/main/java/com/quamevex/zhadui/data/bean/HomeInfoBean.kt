/*
 * Groups four lists into one value: banners, tags, recommended users and recommended activities,
 * each held as a mutable reference.
 */
package com.quamevex.zhadui.data.bean

data class HomeInfoBean(var banner_info: List<BannerBean>, var activity_tag: List<TagBean>, var recommend_user: List<UserInfo>, var recommend_activity: List<InvitationBean>)
