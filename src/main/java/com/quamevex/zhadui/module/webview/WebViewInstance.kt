/*
 * Lets page JavaScript close the hosting WebViewActivity through endPage.
 */
package com.quamevex.zhadui.module.webview

import android.webkit.JavascriptInterface

class WebViewInstance(val activity: WebViewActivity) {

    @JavascriptInterface
    fun endPage() {
        activity.finish()
    }
}
