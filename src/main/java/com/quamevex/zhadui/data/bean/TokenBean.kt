/*
 * Wraps a single mutable token string in a data class.
 */
package com.quamevex.zhadui.data.bean

data class TokenBean(var token: String)
