/*
 * Fetches the invitation list from the Api service on an IO thread and handles the result on the
 * Android main thread. The response code picks the path: 0 passes the data to the view, 1001
 * clears the session, and any other code shows the server message as a toast. A network or stream
 * error shows a fixed toast instead.
 */
package com.quamevex.zhadui.module.invitation

import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.InvitationBean
import com.quamevex.zhadui.data.bean.ListBean
import com.quamevex.zhadui.data.bean.ResultBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class InvitationListPresent(private val view: InvitationListContact.View) : RxjavaPresenter(),
        InvitationListContact.Presenter {

    override fun getData(map: HashMap<String, String>) {
        // The subscription is added to the compositeDisposable inherited from RxjavaPresenter
        // rather than kept here, and the second lambda handles stream errors with a generic
        // network toast.
        compositeDisposable.add(Api.getInstance().service.getInvitationList(map)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ it: ResultBean<ListBean<InvitationBean>> ->
                    when {
                        // The !! turns a success response whose data is null into a
                        // NullPointerException, so the view never gets a null list.
                        it.code == 0 -> view.getDataSuccess(it.data!!)
                        // 1001: the account was signed in on another device
                        it.code == 1001 -> {
                            ActivityManager.popAll()
                            // Replacing the stored user info with a fresh UserInfo drops the
                            // signed-in account's data.
                            ZDApplication.getInstance().userInfo = UserInfo()
                            ActivityManager.popAll()
                            ToastUtil.show( "当前账号已在其他设备登录，请退出后重新登录")
                        }
                        else -> {
                            // Covers every code other than 0 and 1001 by showing the server's
                            // message text.
                            ToastUtil.show( "${it.message}  ")
                        }
                    }
                }, { ToastUtil.show("网络异常，请稍后") }))
    }


}
