/*
 * Runs three requests (user detail, follow, delete) on the IO scheduler and handles each response
 * on the main thread. Each subscription goes into compositeDisposable from RxjavaPresenter. In
 * every response, code 0 means success and is reported to the view. Code 1001, and 1008 in getData
 * only, closes all activities via ActivityManager.popAll, replaces the stored user with an empty
 * UserInfo and shows a toast. Any error raised in the stream, including one thrown inside a
 * success handler, ends in the network-error toast.
 */
package com.quamevex.zhadui.module.user

import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class UserInfoPresent(private val view: UserInfoContact.View) : RxjavaPresenter(), UserInfoContact.Presenter {

    override fun getData(id: String?) {
        // Codes other than 0, 1001 and 1008 match no branch here, so the view gets no callback and
        // no toast is shown.
        compositeDisposable.add(
                Api.getInstance().service.getUserDetail(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ bean ->
                            if (bean.code == 0) {
                                // A code of 0 is taken to carry data; a null data here throws
                                // inside the subscriber and ends in the error toast.
                                view.getDataSuccess(bean.data!!)
                            } else if (bean.code == 1001) { //当前账号已在其他设备登录，请退出后重新登录
                                ActivityManager.popAll()
                                ZDApplication.getInstance().setUserInfo(UserInfo())
                                ActivityManager.popAll()
                                ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                            } else if (bean.code == 1008) {//无效的 token
                                ActivityManager.popAll()
                                ZDApplication.getInstance().setUserInfo(UserInfo())
                                ActivityManager.popAll()
                                ToastUtil.show("Token失效，请重新登陆")
                            }

                        }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

    override fun follow(map: java.util.HashMap<String, Any>) {

        // The map goes unchanged to service.follow. Unlike getData, every code besides 0 and 1001
        // shows the server's message.
        compositeDisposable.add(
                Api.getInstance().service.follow(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ bean ->
                            if (bean.code == 0) {
                                view.followSuccess()
                            } else if (bean.code == 1001) { //当前账号已在其他设备登录，请退出后重新登录
                                ActivityManager.popAll()
                                ZDApplication.getInstance().setUserInfo(UserInfo())
                                ActivityManager.popAll()
                                ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                            } else {
                                ToastUtil.show(bean.message + "  ")

                            }

                        }, { ToastUtil.show("网络异常，请稍后") })

        )
    }

    /**
     * The id is passed to deleteInvitation as is; the view is told only on code 0,
     * and other codes besides 1001 are ignored.
     */
    override fun del(id: String) {
        compositeDisposable.add(

                Api.getInstance().service.deleteInvitation(id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ bean ->
                            if (bean.code == 0) {
                                // The success toast is shown before the view is told, so it still
                                // appears if delSuccess leaves the screen.
                                ToastUtil.show("删除成功")
                                view.delSuccess()
                            } else if (bean.code == 1001) { //当前账号已在其他设备登录，请退出后重新登录
                                ActivityManager.popAll()
                                ZDApplication.getInstance().setUserInfo(UserInfo())
                                ActivityManager.popAll()
                                ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")

                            }
                        }, { ToastUtil.show("网络异常，请稍后") })

        )

    }
}
