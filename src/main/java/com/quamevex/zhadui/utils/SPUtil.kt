package com.quamevex.zhadui.utils

import android.content.Context
import android.util.Base64
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.data.bean.UserInfo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Keeps Serializable values in SharedPreferences, each serialized and Base64-encoded under its key.
 */
object SPUtil {
    private const val NAME = "zhadui"

    /**
     * A null context falls back to the application context, set in ZDApplication.onCreate.
     */
    private fun sp(context: Context?) =
        (context ?: ZDApplication.getAppContext()).getSharedPreferences(NAME, Context.MODE_PRIVATE)

    /** value must be Serializable (lists from Gson are ArrayLists). */
    @JvmStatic
    fun put(key: String, value: Any?) {
        val bos = ByteArrayOutputStream()
        // writeObject throws NotSerializableException for a value that is not Serializable.
        ObjectOutputStream(bos).use { it.writeObject(value) }
        sp(null).edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply()
    }

    /** The value stored under key; a key never written reads UserInfo(). */
    @JvmStatic
    fun getObject(context: Context?, key: String): Any? {
        // Every unwritten key reads UserInfo(), whatever it is for, so callers of other keys get a
        // UserInfo.
        val s = sp(context).getString(key, null) ?: return UserInfo()
        return ObjectInputStream(ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT))).use { it.readObject() }
    }
}
