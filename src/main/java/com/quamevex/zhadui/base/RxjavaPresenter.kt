/*
 * Serves as the base presenter and holds a CompositeDisposable plus the attached BaseView.
 * subscribe must run before any request, because both fields are lateinit. Each request is added
 * to the container, and unSubscribe disposes every pending one. getJsonOssToken fetches OSS
 * credentials on the io scheduler and handles the result on the main thread, choosing a branch by
 * result code.
 */
package com.quamevex.zhadui.base

import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.data.bean.OSSAccessBean
import com.quamevex.zhadui.data.bean.ResultBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.data.remote.NetException
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

open class RxjavaPresenter: BasePresenter {

    lateinit var compositeDisposable: CompositeDisposable
    lateinit var mBaseView: BaseView

    override fun subscribe(baseView: BaseView) {
        // Every subscribe replaces the container with a fresh one.
        compositeDisposable = CompositeDisposable()
        mBaseView = baseView
    }

    override fun unSubscribe() {
        // clear disposes the added requests but keeps the container usable for later adds.
        compositeDisposable.clear()
    }

    //刷新OssToken
    fun getJsonOssToken(success: (t: OSSAccessBean) -> Unit) {
        // success receives data only when code is 0. Other codes handle the outcome here and never
        // call success.
        compositeDisposable.add(
            Api.getInstance().service.getOSS().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({t: ResultBean<OSSAccessBean> ->
                    if (t.code == 0) {
                        // This throws if code is 0 but data is null.
                        success(t.data!!)
                    } else if (t.code == 1001){
                        // Code 1001 closes the tracked activities, resets the user info to an
                        // empty UserInfo and shows a notice.
                        ActivityManager.popAll()
                        ZDApplication.instance.userInfo = UserInfo()
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    }else {
                        // A null message is rendered as the text "null".
                        ToastUtil.show("${t.message}")
                    }

                },
                    NetException(Consumer {
                        // Network failures end the loading and show their message; success is
                        // never called.
                        mBaseView.dismissLoading()
                        ToastUtil.show("${it.message}")
                    })))
    }
}
