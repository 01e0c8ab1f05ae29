/*
 * Robolectric tests for signing in by phone number and SMS code, driving LoginActivity and
 * CapchaActivity against the seeded BackendServer. Each test starts from the fresh state that
 * AppTest prepares, walks the screens through launch, tap and next, and checks both the UI and the
 * server's data. The resend countdown is advanced by idling the main looper rather than by
 * waiting. Network failures are produced with failing, which cuts chosen backend paths until the
 * expected toast appears.
 */
package com.quamevex.zhadui.account

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.view.View
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.module.account.CapchaActivity
import com.quamevex.zhadui.module.account.LoginActivity
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.webview.CustomWebView
import com.quamevex.zhadui.module.webview.WebViewActivity
import com.quamevex.zhadui.stub.BackendServer
import com.quamevex.zhadui.utils.SPUtil
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class LoginTest : AppTest() {
    /** Types the phone on the login screen and asks for a code; answers the code screen. */
    private fun askCode(login: LoginActivity, phone: String): CapchaActivity {
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        tap(login.findViewById(R.id.btn_login))
        // next fails its check if any screen other than the code screen opens.
        return next(CapchaActivity::class.java)
    }

    @Test
    fun phoneSignInReachesHome() {
        // Starts with no IM session, so the final loginUser check proves that this sign-in created
        // it.
        TIMManager.getInstance().logout(object : TIMCallBack {
            override fun onError(code: Int, desc: String?) {}
            override fun onSuccess() {}
        })
        val login = launch(LoginActivity::class.java)
        val capcha = askCode(login, "13800000003")
        // The code screen echoes the number with its country prefix.
        assertTrue(text(capcha).contains("+86  13800000003"))
        val resend = capcha.findViewById<Button>(R.id.btn_resend)
        // The countdown starts at once with the button disabled.
        assertEquals("59S重新获取", resend.text.toString())
        assertFalse(resend.isEnabled)
        // Idling 60 seconds of main-looper time runs the countdown out and re-enables resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("重新获取", resend.text.toString())
        assertTrue(resend.isEnabled)

        // Entering the code completes sign-in without a button tap.
        capcha.findViewById<EditText>(R.id.et_vc).setText(BackendServer.smsCode("13800000003"))
        next(HomeActivity::class.java)
        // Both sign-in screens finish, so going back does not return to them.
        assertTrue(login.isFinishing && capcha.isFinishing)
        assertEquals("3", ZDApplication.getInstance().userInfo.user_id)
        val me = BackendServer.data().getAsJsonObject("users").getAsJsonObject("3")
        // The device token reaches the server asynchronously, so it is polled rather than asserted
        // once.
        waitUntil { me.get("device_token").asString == ZDApplication.getInstance().deviceToken }
        assertEquals("3", TIMManager.getInstance().loginUser)
    }

    @Test
    fun networkFailuresToastAndKeepTheScreen() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_phone).setText("13800000003")
        // The failed request only toasts and keeps the login screen, so askCode can retry on the
        // same activity.
        failing("captcha/send") { tap(login.findViewById(R.id.btn_login)) }
        val capcha = askCode(login, "13800000003")
        // Lets the countdown end so that resend is enabled for the failing attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        failing("captcha/send") { tap(capcha.findViewById(R.id.btn_resend)) }
        val code = capcha.findViewById<EditText>(R.id.et_vc)
        // Each step of code sign-in fails in turn, first the code check and then the profile
        // fetch, and neither may close the screen.
        for (path in listOf("captcha/login", "user/info")) {
            failing(path) { code.setText(BackendServer.smsCode("13800000003")) }
        }
        assertFalse(capcha.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // A successful resend restarts the countdown, which disables the button again.
        tap(capcha.findViewById(R.id.btn_resend))
        waitUntil { !capcha.findViewById<Button>(R.id.btn_resend).isEnabled }
        // A failing app/init still shows its toast but lets the user reach home.
        failing("app/init") { code.setText(BackendServer.smsCode("13800000003")) }
        next(HomeActivity::class.java)
    }

    @Test
    fun invalidNumberAndWrongCodeAreRefused() {
        val login = launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_phone).setText("123")
        login.findViewById<View>(R.id.btn_login).performClick()
        // An invalid number shakes the input row; the animation is checked before settle lets it
        // finish.
        assertNotNull(login.findViewById<View>(R.id.ll_input).animation)
        settle()
        assertEquals("", login.findViewById<EditText>(R.id.et_phone).text.toString())
        // No SMS was sent and no screen was opened for the invalid number.
        assertEquals(0, BackendServer.data().getAsJsonObject("sms").size())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        val capcha = askCode(login, "13800000001")
        // Picks a code that is certain to differ from the real one.
        val wrong = if (BackendServer.smsCode("13800000001") == "0000") "1111" else "0000"
        capcha.findViewById<EditText>(R.id.et_vc).setText(wrong)
        waitUntil { toast() == "验证码错误" }
        // A wrong code keeps the code screen open and leaves the user signed out.
        assertFalse(capcha.isFinishing || ZDApplication.getInstance().isLogin)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    @Test
    fun protocolOpensAgreementPage() {
        tap(launch(LoginActivity::class.java).findViewById(R.id.tv_protocol))
        val page = next(WebViewActivity::class.java).findViewById<CustomWebView>(R.id.mWebView)
        // The agreement link loads PROTOCOL_URL in the web view.
        assertEquals(StaticParams.PROTOCOL_URL, shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun signedInElsewhereClosesScreensAndSignsOut() {
        signIn("1")
        // The same account signs in on another device: the server holds a newer token.
        BackendServer.data().getAsJsonObject("users").getAsJsonObject("1").addProperty("token", "other-device")
        // The app's requests now carry a token that differs from the one the server holds.
        val home = launch(HomeActivity::class.java)
        waitUntil { toast() == "当前账号已在其他设备登录，请退出后重新登录" }
        assertTrue(home.isFinishing)
        assertFalse(ZDApplication.getInstance().isLogin)
        // The stored UserInfo is read back directly, which shows that the sign-out also cleared
        // the token in storage, not only in memory.
        assertNull((SPUtil.getObject(null, "userInfo") as UserInfo).token)
    }
}
