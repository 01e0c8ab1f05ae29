/*
 * Pairs the captcha screen's callbacks with the presenter's requests: captchaSend leads to
 * captchaSendSuccess, and captchaLogin ends in getUserInfoSuccess.
 */
package com.quamevex.zhadui.module.account

import com.quamevex.zhadui.base.BasePresenter
import com.quamevex.zhadui.base.BaseView
import com.quamevex.zhadui.data.bean.UserInfo

interface CapchaContract {
    interface View : BaseView {
        fun captchaSendSuccess()
        fun getUserInfoSuccess(userInfo: UserInfo)
    }

    interface Presenter : BasePresenter {
        fun captchaSend(phone: String)
        /**
         * platform and unionid are nullable for phone-only logins.
         */
        fun captchaLogin(phone: String, captcha: String, platform: String?, unionid: String?)
    }
}
