/*
 * Runs the captcha send, captcha login and profile fetch on an IO thread and handles each result
 * on the main thread. Every subscription is added to compositeDisposable. captchaLogin writes the
 * returned token into the application's userInfo before calling getUserInfo, so the profile
 * request follows the token write. Code 0 means success; other codes show the server message if
 * any, and stream errors show a generic network toast.
 */
package com.quamevex.zhadui.module.account

import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.ResultBean
import com.quamevex.zhadui.data.bean.TokenBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.LoginUtils
import com.quamevex.zhadui.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class CapchaPresenter(private val view: CapchaContract.View) : RxjavaPresenter(), CapchaContract.Presenter {
    override fun captchaSend(phone: String) {
        compositeDisposable.add(Api.getInstance().service.sendCaptcha(phone).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<ResultBean<TokenBean>> {
        if (it.code == 0) {
            view.captchaSendSuccess()
        } else {
            // The inner it is the message string; a null message shows nothing.
            it.message?.let {
                ToastUtil.show(it)
            }
        }
    }, Consumer { ToastUtil.show("网络异常，请稍后") }))
    }

    override fun captchaLogin(phone: String, captcha: String, platform: String?, unionid: String?) {
        compositeDisposable.add(Api.getInstance().service.captchaLogin(phone, captcha, platform, unionid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResultBean<TokenBean>>{
            // Code 0 with null data falls to the else branch, so no token is stored.
            if (it.code == 0 && it.data != null) {
                ZDApplication.getInstance().userInfo.token = it.data!!.token
                getUserInfo()
            } else {
                it.message?.let {
                    ToastUtil.show(it)
                }
            }
        }, Consumer { ToastUtil.show("网络异常，请稍后") }))
    }

    private fun getUserInfo() {
        compositeDisposable.add(Api.getInstance().service.getUserInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<ResultBean<UserInfo>> {
            if (it.code == 0) {
                // The global user info is replaced and loginSuccess runs before the view navigates
                // away.
                ZDApplication.getInstance().userInfo = it.data!!
                LoginUtils.loginSuccess()
                view.getUserInfoSuccess(it.data!!)
            } else if (it.code == 1001) {
                ActivityManager.popAll()
                ZDApplication.getInstance().userInfo = UserInfo()
                ActivityManager.popAll()
                ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
            } else {
                it.message?.let {
                    ToastUtil.show(it)
                }
            }
        }, Consumer { ToastUtil.show("网络异常，请稍后") })
        )
    }
}
