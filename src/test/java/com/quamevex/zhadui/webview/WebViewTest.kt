/*
 * Robolectric tests for WebViewActivity. Each test starts it from a plain activity, finds the
 * CustomWebView with id mWebView and reads the shadow of its inner WebView. The @Config on the
 * class installs PostingShadowWebView, so a test can check a form post as well as lastLoadedUrl.
 * The first test checks how the optional JSON argument to start picks a post or a plain load. The
 * second drives the chrome client and the "native" and "webviewInstance" JavaScript interfaces,
 * then checks the title bar and whether the activity finishes.
 */
package com.quamevex.zhadui.webview

import android.app.Activity
import android.webkit.WebView
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams
import com.quamevex.zhadui.R
import com.quamevex.zhadui.module.webview.CustomWebView
import com.quamevex.zhadui.module.webview.WebViewActivity
import com.quamevex.zhadui.module.webview.WebViewInstance
import com.quamevex.zhadui.widget.TitleBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Robolectric's ShadowWebView does not record postUrl: this one does (public, as Robolectric needs). */
@Implements(WebView::class)
class PostingShadowWebView : ShadowWebView() {
    /**
     * Holds the URL and body of the last postUrl call, with the body decoded as UTF-8 by Kotlin's
     * String(ByteArray); it stays null until a post is made.
     */
    var post: Pair<String, String>? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        post = url to String(postData)
    }
}

@Config(shadows = [PostingShadowWebView::class])
class WebViewTest : AppTest() {
    private val url = StaticParams.PROTOCOL_URL

    private fun open(json: String?): WebViewActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A null json calls the three-argument start; any other string, even text that is not
        // valid JSON, goes through the four-argument form.
        if (json == null) WebViewActivity.start(caller, "协议", url) else WebViewActivity.start(caller, "协议", url, json)
        return next(WebViewActivity::class.java)
    }

    private fun web(a: WebViewActivity) = Shadow.extract<PostingShadowWebView>(a.findViewById<CustomWebView>(R.id.mWebView).webView)

    @Test
    fun jsonIsPostedAsFormAndBadJsonLoadsUrl() {
        val posted = web(open("""{"a":"1 2","b":"x"}"""))
        // The space in "1 2" is form-encoded as +, and the pairs come out in the JSON's key order,
        // joined by &.
        assertEquals(url to "a=1+2&b=x", posted.post)
        assertNull(posted.lastLoadedUrl)
        // Text that cannot be parsed as JSON must fall back to a plain load of the same URL, with
        // no post.
        val bad = web(open("{a:"))
        assertNull(bad.post)
        assertEquals(url, bad.lastLoadedUrl)
    }

    @Test
    fun pageTitleShowsAndPageClosesScreen() {
        val page = open(null)
        val web = web(page)
        web.webChromeClient.onReceivedTitle(null, "用户协议")
        assertEquals("用户协议", page.findViewById<TitleBar>(R.id.mTitleBar).title)
        val bridge = web.getJavascriptInterface("native") as CustomWebView.Bridge
        // An action other than close or open must leave the screen open.
        bridge.postMessage("""{"action":"share"}""")
        settle()
        assertFalse(page.isFinishing)
        // Each action gets its own new screen, because the screen finished by "close" could not
        // show that "open" finishes it too.
        for (action in listOf("close", "open")) {
            val other = open(null)
            (web(other).getJavascriptInterface("native") as CustomWebView.Bridge).postMessage("""{"action":"$action","params":{},"callback":null}""")
            settle()
            assertTrue(other.isFinishing)
        }
        (web.getJavascriptInterface("webviewInstance") as WebViewInstance).endPage()
        assertTrue(page.isFinishing)
    }
}
