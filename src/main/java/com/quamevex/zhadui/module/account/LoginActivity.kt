/*
 * Runs the phone login screen and the WeChat and QQ sign-in, and the same activity is reused as
 * the phone binding screen when started with the "bind" extra. For a third-party sign-in, a tap
 * shows loading and asks UMShareAPI for the platform profile. Its callback builds thirdUser and
 * hands the unionid to the presenter, which later calls thirdPlatformLoginSuccess. For a phone
 * login, the number is validated and sent to the presenter for a captcha, and sendCaptchaSuccess
 * then opens CapchaActivity. Whenever thirdUser is set, it is carried forward in the "thirdUser"
 * extra.
 */
package com.quamevex.zhadui.module.account

import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import com.orhanobut.logger.Logger
import com.quamevex.zhadui.Constants
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.ThirdUser
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.user.RegisterActivity
import com.quamevex.zhadui.module.webview.WebViewActivity
import com.quamevex.zhadui.utils.CheckInputUtil
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*

/**
 *  - 微信、QQ第三方登陆
 *  注意这里的第三方登录页和绑定页是同一页面
 */
class LoginActivity: MVPActivity<LoginContract.Presenter>(), LoginContract.View{
    // Set from the incoming extra in bind mode or by an authorization callback; a plain phone
    // login never sets it, so every read first checks isInitialized.
    lateinit var thirdUser: ThirdUser
    // hasToken is true only after the token and user info were both loaded. It is false when the
    // server answered with a nonzero code or no data; network failures only show a toast and never
    // reach here.
    override fun thirdPlatformLoginSuccess(hasToken: Boolean) {
        if (hasToken){
            // With a token, register_flag chooses between the home screen and registration, and
            // this screen is finished either way.
            if (ZDApplication.instance.userInfo.register_flag) {
                startActivity(Intent()
                        .setClass(this, HomeActivity::class.java))
            } else {
                val intent = Intent()
                if (this::thirdUser.isInitialized) {
                    intent.putExtra("thirdUser", thirdUser)
                }
                startActivity(intent.setClass(this, RegisterActivity::class.java))
            }
            finish()
        }else{
            // Without a token, the account is not linked yet, so the profile is passed on to a
            // bind-mode copy of this screen.
            val intent = Intent()
            if (this::thirdUser.isInitialized){
                intent.putExtra("thirdUser", thirdUser)
            }
            // A new instance of this same activity is started and this one is not finished, so
            // pressing back returns here.
            startActivity(intent.putExtra("bind", true)
                    .setClass(this, LoginActivity::class.java))
        }
    }

    // The phone number is read from the field when the captcha reply arrives, not when the request
    // was made.
    override fun sendCaptchaSuccess() {
        val intent = Intent()
        if (this::thirdUser.isInitialized){
            intent.putExtra("thirdUser", thirdUser)
        }
        startActivity(intent.putExtra("phone", et_phone.text.toString())
                .setClass(this, CapchaActivity::class.java))
    }

    override fun layoutContentId(): Int  = R.layout.activity_login

    override fun createPresenter(): LoginContract.Presenter = LoginPresenter(this)

    override fun initView() {
        if (intent.getBooleanExtra("bind", false)){
            // The cast has no null check, so whoever starts bind mode must also supply
            // "thirdUser"; hiding both third-party rows leaves only the phone path.
            thirdUser = intent.getSerializableExtra("thirdUser") as ThirdUser
            tv_title.text = "手机号绑定"
            tv_des.text = "绑定已注册手机号将合并所有数据"
            ll_third.visibility = View.GONE
            ll_third_platform.visibility = View.GONE
        }
        btn_login.setOnClickListener {
            checkPhone()
        }
        tv_protocol.setOnClickListener {
            WebViewActivity.start(this, "", Constants.StaticParams.PROTOCOL_URL)
        }
        weChat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The loading dialog is dismissed by the presenter's login response, or by onCancel
                // and onError when authorization is cancelled or fails.
                showLoading()
                val authListener = object : UMAuthListener {
                    override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>) {
                        Logger.i(data.keys.toString())
                        // The profile is read from the keys "name", "iconurl", "gender" and
                        // "unionid"; only the unionid and platform label go to the server.
                        thirdUser = ThirdUser(data["name"], data["iconurl"], data["gender"],
                                "wechat", data["unionid"]!!)
                        mPresenter.thirdPlatformLogin("wechat", data["unionid"]!!)
                    }
                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                        dismissLoading()
                    }
                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                        dismissLoading()
                    }
                    override fun onStart(platform: SHARE_MEDIA?) {

                    }
                }
                // The platform's answer comes back through onActivityResult, which hands it to
                // this listener.
                UMShareAPI.get(this@LoginActivity).getPlatformInfo(this@LoginActivity, SHARE_MEDIA.WEIXIN, authListener)
            }
        })
        // Same flow as WeChat, with the label "qq" and SHARE_MEDIA.QQ.
        qq.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showLoading()
                val authListener = object : UMAuthListener {
                    override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>) {
                        Logger.i(data.keys.toString())
                        thirdUser = ThirdUser(data["name"], data["iconurl"], data["gender"],
                                "qq", data["unionid"]!!)
                        mPresenter.thirdPlatformLogin("qq", data["unionid"]!!)
                    }
                    override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                        dismissLoading()
                    }
                    override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                        dismissLoading()
                    }
                    override fun onStart(platform: SHARE_MEDIA?) {

                    }
                }
                UMShareAPI.get(this@LoginActivity).getPlatformInfo(this@LoginActivity, SHARE_MEDIA.QQ, authListener)
            }
        })
    }
    private fun checkPhone(){
        // An invalid number sends no request; the field is cleared and the input row shakes.
        if (CheckInputUtil.checkPhone(et_phone.text.toString())){
            mPresenter.sendCaptcha(et_phone.text.toString())
        }else{
            et_phone.setText("")
            val shake = AnimationUtils.loadAnimation(this, R.anim.et_shake)
            ll_input.startAnimation(shake)
        }
    }
    /**
     * 回调第三方登录
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to UMShareAPI so pending authorization listeners receive their
        // outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
