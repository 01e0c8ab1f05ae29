package com.quamevex.zhadui.data.bean

/**
 * 返回值
 */
data class ResultBean<T>(var code: Int, var message: String? = null, var data: T)
