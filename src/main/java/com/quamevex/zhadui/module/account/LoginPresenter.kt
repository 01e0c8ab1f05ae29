/*
 * Runs the login requests on the IO scheduler, delivers their results on the main thread, and
 * reports the outcome to the view. A third-party login that succeeds stores the token in the
 * shared userInfo and then fetches the user info. Only when that second call succeeds does the
 * view get hasToken true. Every subscription is added to compositeDisposable from RxjavaPresenter.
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

class LoginPresenter(private val view: LoginContract.View): RxjavaPresenter(), LoginContract.Presenter {
    override fun thirdPlatformLogin(platform: String, unionid: String) {
        compositeDisposable.add(Api.instance.service.thirdPlatformLogin(platform, unionid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResultBean<TokenBean>> {
                    // Loading ends on any response code, and on a failed request too.
                    view.dismissLoading()
                    // Both a zero code and non-null data are needed. For example, code 0 with null
                    // data is treated like an unlinked account and leads to bind mode.
                    if (it.code == 0 && it.data != null){
                        ZDApplication.instance.userInfo.token = it.data!!.token
                        getUserInfo()
                    }else{
                        view.thirdPlatformLoginSuccess(false)
                    }
                }, Consumer {
                    view.dismissLoading()
                    ToastUtil.show("网络异常，请稍后")
                }))
    }

    /**
     * No loading dialog is shown or dismissed for this call. A nonzero code shows the server
     * message, if there is one, and the view is not notified.
     */
    override fun sendCaptcha(phone: String) {
        compositeDisposable.add(Api.instance.service.sendCaptcha(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResultBean<TokenBean>> {
                    if (it.code == 0){
                        view.sendCaptchaSuccess()
                    }else{
                        it.message?.let { it1 -> ToastUtil.show(it1) }
                    }
                }, Consumer { ToastUtil.show("网络异常，请稍后") }))
    }

    private fun getUserInfo(){
        compositeDisposable.add(Api.instance.service.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResultBean<UserInfo>> {  resp ->
                    if (resp.code == 0) {
                        // The whole user object is replaced, including the token written just
                        // before this call.
                        ZDApplication.instance.userInfo = resp.data!!
                        LoginUtils.loginSuccess()
                        view.thirdPlatformLoginSuccess(true)
                    } else if (resp.code == 1001) {
                        // Code 1001 resets the stored user to an empty UserInfo and pops
                        // activities, and this view gets no callback.
                        ActivityManager.popAll()
                        ZDApplication.instance.userInfo = UserInfo()
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    } else {
                        // For other codes only a message is shown, and the token stored earlier
                        // stays in userInfo.
                        resp.message?.let { it1 -> ToastUtil.show(it1) }
                    }
                }, Consumer { ToastUtil.show("网络异常，请稍后") }))
    }
}
