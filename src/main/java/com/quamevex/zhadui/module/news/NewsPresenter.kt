/*
 * Loads the news list and sends it to the view; the subscription joins compositeDisposable from
 * RxjavaPresenter. Code 0 passes data_list on to the view, and code 1001 means the account signed
 * in on another device. Network errors only show a toast.
 */
package com.quamevex.zhadui.module.news

import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NewsPresenter(private val view: NewsContact.View) : RxjavaPresenter(), NewsContact.Presenter {
    override fun getData() {
        compositeDisposable.add(Api.instance.service.getNews().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if(it.code==0){
                        view.getDataSuccess(it.data?.data_list!!)
                    }else if(it.code==1001){
                        // For code 1001, all activities are popped, the shared user info is reset
                        // to a fresh UserInfo, and the toast asks the user to log in again.
                        ActivityManager.popAll()
                        ZDApplication.instance.userInfo= UserInfo()
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    }
                }, Consumer { ToastUtil.show("网络异常，请稍后") }))
    }
}
