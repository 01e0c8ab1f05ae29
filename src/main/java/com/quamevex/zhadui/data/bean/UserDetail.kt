package com.quamevex.zhadui.data.bean

//{"user_dict": , "activity_list":}
data class UserDetail(var user_dict: UserInfo, var activity_list: List<InvitationBean>? = null)
