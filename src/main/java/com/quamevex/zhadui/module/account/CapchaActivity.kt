/*
 * Drives the SMS-code login screen for the phone number passed in the "phone" extra, with an
 * optional "thirdUser" extra. initView starts a 60-second countdown that disables the resend
 * button. Pressing resend calls the presenter, and its captchaSendSuccess callback restarts the
 * countdown. A fully typed code is sent through captchaLogin. getUserInfoSuccess then removes
 * LoginActivity from ActivityManager, opens HomeActivity or RegisterActivity, and finishes.
 */
package com.quamevex.zhadui.module.account

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.TextView
import com.jkb.vcedittext.VerificationAction
import com.jkb.vcedittext.VerificationCodeEditText
import com.orhanobut.logger.Logger
import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.ThirdUser
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.user.RegisterActivity
import com.quamevex.zhadui.utils.ActivityManager
import kotlinx.android.synthetic.main.activity_capcha.*

class CapchaActivity : MVPActivity<CapchaContract.Presenter>(), CapchaContract.View {
    override fun captchaSendSuccess() {
        startCountDown()
    }

    // When register_flag is false, RegisterActivity opens and gets the "thirdUser" extra only if
    // one was supplied to this screen.
    override fun getUserInfoSuccess(userInfo: UserInfo) {
        ActivityManager.popClass(LoginActivity::class.java)
        if (userInfo.register_flag) {
            startActivity(Intent().setClass(this, HomeActivity::class.java))
        } else {
            val intent = Intent()
            if (thirdUser != null) {
                intent.putExtra("thirdUser", thirdUser)
            }
            startActivity(intent.setClass(this, RegisterActivity::class.java))
        }
        finish()
    }

    // Set from the "thirdUser" extra in initView; when absent, platform and unionid passed to
    // captchaLogin are null.
    private var thirdUser: ThirdUser? = null
    override fun createPresenter(): CapchaContract.Presenter {

        return CapchaPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so onTick and onFinish do not update btn_resend after destruction.
        timer?.cancel()
    }

    override fun initView() {
        // The "+86" prefix is display-only; requests read the raw extra.
        findViewById<TextView>(R.id.tv_phone).text = "+86  " + intent.getStringExtra("phone")

        thirdUser = intent.getSerializableExtra("thirdUser") as ThirdUser?
        Logger.i(thirdUser.toString())
        // The first countdown starts on entry without a captchaSend call here; later ones start
        // only from captchaSendSuccess.
        startCountDown()
        findViewById<Button>(R.id.btn_resend).setOnClickListener {
            // send the raw phone number, not the "+86" display text
            mPresenter.captchaSend(intent.getStringExtra("phone"))
        }
        // onInputCompleted fires once every code cell is filled; onVerCodeChanged is left empty.
        findViewById<VerificationCodeEditText>(R.id.et_vc).setOnVerificationCodeChangedListener(object :VerificationAction.OnVerificationCodeChangedListener{
            override fun onInputCompleted(s: CharSequence?) {
                val et_vc = findViewById<VerificationCodeEditText>(R.id.et_vc)
                immShow(false, et_vc)
                mPresenter.captchaLogin(intent.getStringExtra("phone"),s.toString(),thirdUser?.platform,thirdUser?.unionid)
            }
            override fun onVerCodeChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    /**
     * 倒计时总时间
     */
    private val millisInFuture = 1000 * 60
    /**
     * 间隔时间
     */
    private val countDownInterval = 1000
    private var timer: CodeCountDownTimer? = null

    // The timer is created once and reused; btn_resend stays disabled until onFinish, so start
    // normally runs on an idle timer.
    private fun startCountDown() {

        if (timer == null) {
            timer = CodeCountDownTimer(millisInFuture.toLong(), countDownInterval.toLong())
        }

        btn_resend.isEnabled = false
        timer!!.start()

    }


    inner class CodeCountDownTimer : CountDownTimer {

        constructor(millisInFuture: Long, countDownInterval: Long) : super(millisInFuture, countDownInterval)

        override fun onFinish() {
            btn_resend.text = "重新获取"
            btn_resend.isEnabled = true
        }

        /**
         * Integer division rounds down, e.g. 59400 ms left shows "59S重新获取".
         */
        override fun onTick(millisUntilFinished: Long) {
            btn_resend.text = (millisUntilFinished / 1000).toString() + "S重新获取"
        }

    }

    override fun layoutContentId(): Int {
        return R.layout.activity_capcha
    }
}
