/*
 * Drives the social-login flows of the login screen against UMShareAPI's ACCOUNTS map and
 * BackendServer. The first test seeds a WeChat profile whose union id no account holds. It then
 * goes through phone binding, the SMS code and registration, checking that the profile's name,
 * gender and icon reach registration and that the backend links the union id to the signed-in
 * user. The second test covers three QQ taps: with no profile seeded nothing happens, a failed
 * platform-login request still hides the progress dialog, and a linked union id goes straight to
 * home.
 */
package com.quamevex.zhadui.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams.imgUrl
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.module.account.CapchaActivity
import com.quamevex.zhadui.module.account.LoginActivity
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.user.RegisterActivity
import com.quamevex.zhadui.stub.BackendServer
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SocialLoginTest : AppTest() {
    @Test
    fun weChatBindReachesPrefilledRegistration() {
        // The unionid is what the backend records under the key "wechat:" plus that id in its
        // accounts object, which the last assertion reads back.
        UMShareAPI.ACCOUNTS[SHARE_MEDIA.WEIXIN] = mapOf("name" to "小雨", "gender" to "女",
                "iconurl" to imgUrl + "seed/green.png", "unionid" to "wx-union-new")
        tap(launch(LoginActivity::class.java).findViewById(R.id.weChat))
        // The bind screen is a second LoginActivity, told apart by its heading and by the social
        // buttons being hidden.
        val bind = next(LoginActivity::class.java)
        assertTrue(text(bind).contains("手机号绑定\n绑定已注册手机号将合并所有数据"))
        assertFalse(bind.findViewById<View>(R.id.weChat).isShown)

        bind.findViewById<EditText>(R.id.et_phone).setText("13900000009")
        tap(bind.findViewById(R.id.btn_login))
        // Only the code the backend generated for this number is typed, with no submit tap, so
        // entering the code alone must lead on to registration.
        next(CapchaActivity::class.java).findViewById<EditText>(R.id.et_vc).setText(BackendServer.smsCode("13900000009"))
        val register = next(RegisterActivity::class.java)
        assertEquals("小雨", register.findViewById<EditText>(R.id.et_nickname).text.toString())
        assertEquals("女", register.findViewById<TextView>(R.id.tv_sex).text.toString())
        assertEquals(imgUrl + "seed/green.png", register.imgUrl)
        // By the time registration opens, the app already has a signed-in user, and that user's id
        // is the one the backend linked to the new union id.
        assertEquals(ZDApplication.getInstance().userInfo.user_id,
                BackendServer.data().getAsJsonObject("accounts").get("wechat:wx-union-new").asString)
    }

    @Test
    fun linkedQqAccountSignsInAndCancelStays() {
        val login = launch(LoginActivity::class.java)
        tap(login.findViewById(R.id.qq))
        // No QQ profile is seeded yet, so the tap starts nothing, leaves the screen open and shows
        // no dialog.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(login.isFinishing || login.progressDialog.isShowing)

        // Linking "qq:" plus the union id to user 2 makes the next platform login resolve to that
        // existing account.
        BackendServer.data().getAsJsonObject("accounts").addProperty("qq:qq-union-azi", "2")
        UMShareAPI.ACCOUNTS[SHARE_MEDIA.QQ] = mapOf("name" to "阿紫", "gender" to "女", "iconurl" to "", "unionid" to "qq-union-azi")
        // The first tap runs while that path fails and must leave no dialog showing; the next tap
        // succeeds and finishes the login screen.
        failing("third/platform/login") { tap(login.findViewById(R.id.qq)) }
        assertFalse(login.progressDialog.isShowing)
        tap(login.findViewById(R.id.qq))
        next(HomeActivity::class.java)
        assertTrue(login.isFinishing)
        assertEquals("2", ZDApplication.getInstance().userInfo.user_id)
    }
}
