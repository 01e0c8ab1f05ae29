/*
 * Holds one version record; all six fields are required and non-null.
 */
package com.quamevex.zhadui.data.bean

data class VersionBean(
    var version_id: String,
    var version_type: String,
    var version_number: String,
    var force_update: Int,
    var version_desc: String,
    var version_url: String
)
