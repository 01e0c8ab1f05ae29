/*
 * Holds one banner: a required image string and a nullable url.
 */
package com.quamevex.zhadui.data.bean

data class BannerBean(
    var url: String?,
    var image: String
)
