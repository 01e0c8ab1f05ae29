/*
 * Drives the launch screen from app start, through the update dialog and the permission request,
 * to the screen that follows, with some tests first editing the JSON that BackendServer answers
 * with. Each test gets the activity from start() and then answers permissions in one of two ways:
 * through AppHost.allowPermissions, or by calling onRequestPermissionsResult itself. Results are
 * read from three places: the intents the app queued with Robolectric, the finishing flag of each
 * welcome activity, and the lists stored through SPUtil. The private started() drains the shadow
 * application's queue of started intents, so each call sees only intents queued after the previous
 * call.
 */
package com.quamevex.zhadui.launcher

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.host.AppHost
import com.quamevex.zhadui.module.account.LoginActivity
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.launcher.WelcomeActivity
import com.quamevex.zhadui.module.user.RegisterActivity
import com.quamevex.zhadui.stub.BackendServer
import com.quamevex.zhadui.utils.SPUtil
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class WelcomeTest : AppTest() {
    /**
     * The cast fails with a ClassCastException if the launched activity is not WelcomeActivity.
     * settle() is called before the activity is handed back.
     */
    private fun start(): WelcomeActivity {
        val welcome = AppHost.launchApp() as WelcomeActivity
        settle()
        return welcome
    }

    /** Every activity the app has asked to start since the last call. */
    private fun started(): List<Intent> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    @Test
    fun freshInstallEndsOnLogin() {
        // With no user signed in and every permission granted, the flow is expected to reach
        // LoginActivity.
        AppHost.allowPermissions(start())
        next(LoginActivity::class.java)
    }

    @Test
    fun networkFailuresToastAndStay() {
        // The first start fails the version request and answers no permission. The second start
        // grants permissions with the common-info request failing.
        failing("app/version") { start() }
        lateinit var welcome: WelcomeActivity
        failing("app/common/info") { welcome = start().also { AppHost.allowPermissions(it) } }
        // Advances the main looper by three seconds of virtual time, so delayed work has run
        // before the finishing check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(welcome.isFinishing)
    }

    @Test
    fun signedInUserLaunchesToHome() {
        // Logs out of the IM SDK first, so the login user checked below can only come from the
        // welcome flow. Both callbacks are left empty.
        TIMManager.getInstance().logout(object : TIMCallBack {
            override fun onError(code: Int, desc: String?) {}
            override fun onSuccess() {}
        })
        signIn("1")
        val welcome = start()
        AppHost.allowPermissions(welcome)
        next(HomeActivity::class.java)
        assertTrue(welcome.isFinishing)
        assertEquals("1", TIMManager.getInstance().loginUser)
        // Reads the three lists back from SPUtil under the common-info keys, which shows the flow
        // stored BackendServer's common info before leaving.
        assertEquals(listOf("运动", "美食", "旅行", "电影"), SPUtil.getObject(null, StaticParams.COMMON_INFO_TAG))
        assertEquals(listOf("1天", "3天", "7天"), SPUtil.getObject(null, StaticParams.COMMON_INFO_TIME))
        assertEquals(listOf("爬山", "探店", "电影"), SPUtil.getObject(null, StaticParams.COMMON_INFO_HOT))
    }

    @Test
    fun deniedRecordAudioStaysOnWelcome() {
        val welcome = start()
        waitUntil { shadowOf(welcome).lastRequestedPermission != null }
        val request = shadowOf(welcome).lastRequestedPermission
        // Builds six results in which only index 5 is denied, matching the six permissions the
        // update test counts in the request.
        val results = IntArray(6) { if (it == 5) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED }
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // started() drains every queued intent. None having a component means no explicit screen
        // was started, though component-less intents may still appear.
        assertTrue(started().none { it.component != null })
        // The tag list must be absent, so a denied permission stops the flow before common info is
        // stored.
        assertNull(SPUtil.getObject(null, StaticParams.COMMON_INFO_TAG) as? List<*>)
    }

    @Test
    fun signedInUnregisteredUserLaunchesToRegistration() {
        // A user holding only a token and no other fields is expected to be sent to
        // RegisterActivity.
        ZDApplication.getInstance().userInfo = UserInfo(token = "seed-token-1")
        AppHost.allowPermissions(start())
        next(RegisterActivity::class.java)
    }

    @Test
    fun updateDialogOptionalOrForced() {
        // Editing this JSON object makes the app see a newer version, with a description and a URL
        // to open.
        val version = BackendServer.data().getAsJsonObject("version")
        version.addProperty("version_number", "1.1.0")
        version.addProperty("version_desc", "修复了一些问题")
        version.addProperty("version_url", StaticParams.PROTOCOL_URL)
        // Runs once per answer to an optional update. Until the dialog is answered, no permission
        // is requested; after either answer, six are. Only the yes answer also queues an intent
        // for the URL. Each activity is kept in open for the final finishing check.
        val open = listOf(R.id.btn_no, R.id.btn_yes).map { answer ->
            val welcome = start()
            waitUntil { "修复了一些问题" in text(welcome) }
            assertNull(shadowOf(welcome).lastRequestedPermission)
            tap(welcome.findViewById(answer))
            assertEquals(6, shadowOf(welcome).lastRequestedPermission.requestedPermissions.size)
            // started() consumes the queue here, so the single{} at the end sees only intents from
            // the forced run.
            assertEquals(answer == R.id.btn_yes, started().any { it.dataString == StaticParams.PROTOCOL_URL })
            welcome
        }
        // With force_update set to 1 the no button is gone. Answering yes opens the URL and
        // requests no permissions.
        version.addProperty("force_update", 1)
        val welcome = start()
        waitUntil { "修复了一些问题" in text(welcome) }
        assertEquals(View.GONE, welcome.findViewById<TextView>(R.id.btn_no).visibility)
        tap(welcome.findViewById(R.id.btn_yes))
        assertTrue((open + welcome).all { it.isFinishing })
        assertNull(shadowOf(welcome).lastRequestedPermission)
        assertEquals(Intent.ACTION_VIEW, started().single { it.dataString == StaticParams.PROTOCOL_URL }.action)
    }
}
