package com.quamevex.zhadui.module.invitation

import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.HomeInfoBean
import com.quamevex.zhadui.data.bean.ResultBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class HomePresent(private val view:HomeContact.View): RxjavaPresenter(),HomeContact.Presenter {
    override fun getData() {
        compositeDisposable.add(
            Api.instance
                .service
                .getHomeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ResultBean<HomeInfoBean>> {
                    when(it.code) {
                        0 -> {
                            view.getDataSuccess(it.data!!)
                        }
                        1001 -> {
                            ActivityManager.popAll()
                            ZDApplication.instance.setUserInfo(UserInfo())
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                        else -> {
                            ToastUtil.show("${it.message}  ")
                        }
                    }
                }, Consumer { ToastUtil.show("网络异常，请稍后") })
        )
    }

}
