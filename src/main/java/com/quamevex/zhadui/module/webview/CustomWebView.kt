/*
 * Wraps a JavaScript-enabled WebView in a FrameLayout and relays two kinds of events to registered
 * listeners: page titles from the chrome client and messages that the page posts through the
 * object exposed as window.native. Messages are parsed as JSON on the calling thread and
 * dispatched to every action listener on the UI thread through post. Nothing is queued, so
 * listeners must be registered before the page sends messages.
 */
package com.quamevex.zhadui.module.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import org.json.JSONObject

/**
 * Holds a WebView; reports the page title, and the actions the page sends through
 * window.native.postMessage('{"action":..,"params":{..},"callback":..}').
 */
@SuppressLint("SetJavaScriptEnabled")
class CustomWebView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface ActionListener {
        fun onAction(action: String, params: JSONObject?, callback: String?)
    }

    interface TitleListener {
        fun onReceivedTitle(title: String?)
    }

    val webView = WebView(context)
    private val actionListeners = ArrayList<ActionListener>()
    private var titleListener: TitleListener? = null

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient makes links load inside this view instead of being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                titleListener?.onReceivedTitle(title)
            }
        }
        // The name becomes window.native in the page; only methods annotated @JavascriptInterface
        // are reachable from it.
        webView.addJavascriptInterface(Bridge(), "native")
    }

    fun addActionListener(listener: ActionListener) {
        actionListeners.add(listener)
    }

    fun setTitleListener(listener: TitleListener) {
        titleListener = listener
    }

    /** The page's window.native. */
    inner class Bridge {
        /** Called on a WebView thread; the listeners run on the main thread. */
        @JavascriptInterface
        fun postMessage(json: String) {
            // Parsed before posting, so malformed JSON throws on the WebView thread and no
            // listener runs.
            val o = JSONObject(json)
            post {
                actionListeners.forEach {
                    // action is required because getString throws when it is missing, params may
                    // be absent, and a JSON null callback becomes Kotlin null rather than the
                    // string "null".
                    it.onAction(o.getString("action"), o.optJSONObject("params"),
                        if (o.isNull("callback")) null else o.getString("callback"))
                }
            }
        }
    }
}
