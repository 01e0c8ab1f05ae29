package com.quamevex.zhadui.data.bean

/**
 * 给列表包一层
 */
data class ListBean<T>(var total_count: Int, var data_list: List<T>?)
