/*
 * Carries a user profile tied to a platform and unionid, and supports Java serialization.
 */
package com.quamevex.zhadui.data.bean

import java.io.Serializable

/**
 * Only name, head and sex may be null.
 */
data class ThirdUser(var name: String?, var head: String?, var sex: String?, var platform: String, var unionid: String) : Serializable
