/*
 * Pairs the presenter's captcha and third-party login requests with the view callbacks that report
 * their outcomes.
 */
package com.quamevex.zhadui.module.account

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView

interface LoginContract {
    interface Presenter: BasePresenter {
        fun sendCaptcha(phone: String)
        fun thirdPlatformLogin(platform: String, unionid: String)
    }
    interface View: BaseView {
        fun sendCaptchaSuccess()
        fun thirdPlatformLoginSuccess(hasToken: Boolean)
    }
}
