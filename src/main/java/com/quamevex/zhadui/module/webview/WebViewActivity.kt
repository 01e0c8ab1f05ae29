/*
 * Hosts a CustomWebView and loads a page from intent extras set by the start helpers. If a JSON
 * data extra parses, the page is loaded by a form-encoded POST; otherwise it is loaded by a plain
 * GET with loadUrl. Page JavaScript gets a WebViewInstance under the name "webviewInstance". Both
 * the "close" and "open" actions from CustomWebView finish the activity, and page titles reported
 * by the view replace the title bar text.
 */
package com.quamevex.zhadui.module.webview

import android.content.Context
import android.content.Intent
import android.view.WindowManager

import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.BaseActivity

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_web_view.*

import org.json.JSONException
import org.json.JSONObject

class WebViewActivity : BaseActivity(), CustomWebView.ActionListener {

    private var url: String? = null
    private var title: String? = null
    private var data: JSONObject? = null

    override fun initView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        url = intent.getStringExtra(URL)
        title = intent.getStringExtra(TITLE)
        if (intent.hasExtra(DATA)) {
            // If the extra is not valid JSON, the error is only logged and data stays null, so the
            // page falls back to a GET of url.
            try {
                data = JSONObject(intent.getStringExtra(DATA)!!)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        mWebView.addActionListener(this)

        // The interface is registered before any load, so scripts can reach endPage from the first
        // page.
        mWebView.webView.addJavascriptInterface(WebViewInstance(this), "webviewInstance")

        if (data == null) {
            mWebView.webView.loadUrl(url)
        } else {
            doPost()
        }
        mWebView.setTitleListener(object : CustomWebView.TitleListener {
            override fun onReceivedTitle(title: String?) {
                titleBar.title=title
            }

        })
    }

    /**
     * Builds a form body from the top-level JSON pairs in JSONObject.keys() order. Only values are
     * URL-encoded. For example, {"a":"1 2","b":"x"} becomes "a=1+2&b=x". An empty object gives an
     * empty body.
     */
    private fun doPost() {
        val sb = StringBuilder()
        val keys = data!!.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            sb.append(key)
            sb.append("=")
            sb.append(URLEncoder.encode(data!!.optString(key), "UTF-8"))
            sb.append("&")
        }
        // drop the trailing "&"
        if (sb.isNotEmpty()) {
            sb.delete(sb.length - 1, sb.length)
        }
        mWebView.webView.postUrl(url, sb.toString().toByteArray())
    }


    override fun onAction(action: String, params: JSONObject?, callback: String?) {
        when (action) {
            "close" -> finish()
            "open" -> finish()
        }

    }

    override fun layoutContentId(): Int {
        return R.layout.activity_web_view
    }

    companion object {
        /**
         * These are the extra keys, which only the companion can change.
         */
        var URL = "url"
            private set
        var TITLE = "title"
            private set
        var DATA = "data"
            private set

        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }

        /**
         * If obj is not valid JSON, initView keeps data null and the page falls back to a GET.
         */
        fun start(context: Context, title: String, url: String, obj: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra(TITLE, title)
            intent.putExtra(URL, url)
            intent.putExtra(DATA, obj)
            context.startActivity(intent)
        }
    }
}
