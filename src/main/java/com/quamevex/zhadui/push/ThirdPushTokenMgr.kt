package com.quamevex.zhadui.push

import com.orhanobut.logger.Logger
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushToken

/**
 * Hands the push device token to the IM SDK once the IM sign-in has succeeded.
 */
class ThirdPushTokenMgr private constructor() {
    private var token: String? = null
    /**
     * Push registration and IM sign-in may finish in either order. The token is sent only once
     * both have.
     */
    private var login = false

    /** Set when push registration answers; sent at once if already signed in. */
    fun setThirdPushToken(token: String?) {
        this.token = token
        setPushTokenToTIM()
    }

    /**
     * This only records the flag. setPushTokenToTIM must be called after sign-in to send a token
     * that came earlier.
     */
    fun setIsLogin(isLogin: Boolean) {
        login = isLogin
    }

    fun setPushTokenToTIM() {
        val t = token
        // Failures are only logged, never retried.
        if (!login || t.isNullOrEmpty()) return
        TIMManager.getInstance().setOfflinePushToken(TIMOfflinePushToken(BUSS_ID, t), object : TIMCallBack {
            override fun onSuccess() {
                Logger.i("push token set")
            }

            override fun onError(code: Int, desc: String) {
                Logger.i("push token not set: $code $desc")
            }
        })
    }

    companion object {
        /** Business id of the push channel in the IM console. */
        private const val BUSS_ID = 0L
        private val instance = ThirdPushTokenMgr()

        @JvmStatic
        fun getInstance() = instance
    }
}
