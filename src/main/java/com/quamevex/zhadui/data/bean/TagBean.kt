package com.quamevex.zhadui.data.bean

//标签信息
data class TagBean(var tag_id: String, var tag_name: String, var tag_color: String, var sub_name: String, var background_image: String, var desc: String)
