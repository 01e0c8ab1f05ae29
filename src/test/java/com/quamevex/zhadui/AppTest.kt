package com.quamevex.zhadui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.host.AppHost
import com.quamevex.zhadui.stub.BackendServer
import com.quamevex.zhadui.utils.ActivityManager
import com.umeng.socialize.UMShareAPI
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Runs each test against freshly seeded stand-in servers, with no screen left from an earlier test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun freshServers() {
        BackendServer.start()
        // Reseeded after start, so each test sees the seed data whatever an earlier test changed.
        BackendServer.reset()
        ActivityManager.popAll()
        // No share account carries over between tests.
        UMShareAPI.ACCOUNTS.clear()
    }

    /** Stores seeded user [id] as the signed-in user, as the app does after a sign-in. */
    fun signIn(id: String) {
        // The token is stored alone first so the interceptor adds it to user/info. The full user
        // the server returns then replaces it.
        ZDApplication.getInstance().userInfo = UserInfo(token = "seed-token-$id")
        ZDApplication.getInstance().userInfo = Api.getInstance().service.getUserInfo().blockingFirst().data
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent()): T =
        AppHost.launch(intent.setClass(RuntimeEnvironment.getApplication(), cls)) as T

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(cls: Class<T>): T {
        val activity = AppHost.next()
        // Fails with both class names so a wrong screen is plain in the report.
        check(cls.isInstance(activity)) { "expected ${cls.simpleName}, got ${activity.javaClass.simpleName}" }
        return activity as T
    }

    fun waitUntil(condition: () -> Boolean) = AppHost.waitUntil(condition)

    fun settle() = AppHost.settle()

    fun tap(view: View) {
        view.performClick()
        settle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Cuts the given backend paths or storage key prefixes off, runs [action] and waits for the toast it ends in. */
    fun failing(vararg paths: String, toast: String = "网络异常，请稍后", action: () -> Unit) {
        BackendServer.FAILING.addAll(paths)
        // Cleared so a toast from earlier with the same text cannot end the wait.
        ShadowToast.reset()
        action()
        waitUntil { toast() == toast }
        // Paths stay cut until the expected toast shows, so any retry inside action fails too.
        BackendServer.FAILING.clear()
    }

    fun text(activity: Activity): String = AppHost.visibleText(activity)
}
