/*
 * Builds a shared screen shell for activities. onCreate turns off the title feature, inflates a
 * common base layout with a title bar, makes the status bar translucent with light icons, then
 * inflates the subclass layout from layoutContentId into the mRootView container and calls
 * initView. mView and titleBar are set before initView runs, but progressDialog is only created
 * after it. Using progressDialog inside initView would therefore throw
 * UninitializedPropertyAccessException. Each instance is pushed onto ActivityManager in onCreate
 * and popped in onDestroy.
 */
package com.quamevex.zhadui.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.quamevex.zhadui.R
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.widget.TitleBar
import com.qmuiteam.qmui.arch.QMUIActivity
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.umeng.message.PushAgent

abstract class BaseActivity : QMUIActivity() {

    lateinit var titleBar: TitleBar
    lateinit var mView: View
    lateinit var progressDialog: QMUITipDialog

    abstract fun layoutContentId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, or Android throws
        // an AndroidRuntimeException.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_base)
        // 透明状态栏
        QMUIStatusBarHelper.translucent(window)
        // 状态栏颜色
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // 适配状态栏
        findViewById<RelativeLayout>(R.id.main).fitsSystemWindows = true

        // Clearing the container first leaves only the subclass layout in it. Inflating with a
        // null parent drops the XML root's layout_ attributes.
        findViewById<FrameLayout>(R.id.mRootView).apply {
            removeAllViews()
            mView = View.inflate(this@BaseActivity, layoutContentId(), null)
            addView(mView)
        }

        // The title bar's left area closes this screen.
        titleBar = findViewById(R.id.mTitleBar)
        // 设置返回左键
        titleBar.setLeftLayoutClickListener(View.OnClickListener {
            finish()
        })

        // Subclasses may use mView and titleBar from here on.
        initView()

        PushAgent.getInstance(this).onAppStart()

        ActivityManager.push(this)

        // 友盟推送
        PushAgent.getInstance(this).onAppStart()

        // This dialog is created last, so it becomes available only once onCreate has finished.
        progressDialog =
            QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("飞快地加载中").create()
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.pop(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later getIntent calls return the newest intent, for example when an existing instance is
        // relaunched.
        setIntent(intent)
    }

    override fun backViewInitOffset(): Int {
        // The value is 100 dp in pixels, for example 300 px at density 3.0.
        return QMUIDisplayHelper.dp2px(this, 100)
    }

    /**
     * 显示或隐藏输入法
     */
    fun immShow(show: Boolean, et: View) {
        // Hiding uses et's window token, so et should be attached to this window. Both calls pass
        // 0 as flags.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.run {
            if (show) {
                showSoftInput(et, 0)
            } else {
                hideSoftInputFromWindow(et.windowToken, 0)
            }
        }
    }
}
