package com.quamevex.zhadui.utils

import android.text.TextUtils
import android.widget.Toast
import com.quamevex.zhadui.ZDApplication

object ToastUtil {

    /**
     * One Toast is reused so repeated calls replace the text instead of queueing toasts.
     */
    private var toast: Toast? = null

    fun show(resId: Int) {
        val text = ZDApplication.getAppContext().getResources().getText(resId)
        show(text, Toast.LENGTH_SHORT)
    }

    fun show(text: String) {
        show(text, Toast.LENGTH_SHORT)
    }

    fun show(resId: Int, duration: Int) {
        val text = ZDApplication.getAppContext().getResources().getText(resId)
        show(text, duration)
    }

    @JvmOverloads
    fun show(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        // Empty text shows nothing and leaves any visible toast as is.
        if (TextUtils.isEmpty(text)) {
            return
        }
        if (toast == null) {
            toast = Toast.makeText(ZDApplication.getAppContext(), text, duration)
        } else {
            // Reusing the toast keeps the duration it was created with; later duration arguments
            // are ignored.
            toast!!.setText(text)
        }
        toast!!.show()
    }

    /**
     * Debug hook; shows nothing.
     *
     * @param text
     */
    fun showDebug(text: String) {
    }
}
