/*
 * Bundles three non-null string lists; as a data class, equality compares all three.
 */
package com.quamevex.zhadui.data.bean

data class CommonInfoBean(
    var activity_period: List<String>,
    var hot_tag: List<String>,
    var tag_list: List<String>
)
