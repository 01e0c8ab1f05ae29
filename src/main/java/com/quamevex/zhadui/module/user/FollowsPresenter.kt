/*
 * Fetches the follow list for a type and user id on the io scheduler and delivers the result to
 * the view on the main thread. The subscription is kept in compositeDisposable.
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

class FollowsPresenter(private val view: FollowsContact.View) : RxjavaPresenter(),
    FollowsContact.Presenter {
    override fun getData(type: String, user_id: String?) {
        compositeDisposable.add(
            Api.getInstance().service.getFollow(type, user_id, "1", "100")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // A code other than 0 or 1001 leaves the screen as it is.
                        if (it.code == 0) {
                            // If data or data_list is null, the !! throws. RxJava's lambda
                            // subscriber routes that exception to the error handler, which shows
                            // the network toast.
                            view.getDataSuccess(it.data!!.data_list!!.toMutableList())
                        } else if (it.code == 1001) {
                            // Code 1001 means the session was taken over on another device: the
                            // activity stack is cleared and the cached user is replaced with an
                            // empty UserInfo. Network failures show a toast.
                            ActivityManager.popAll()
                            ZDApplication.getInstance().userInfo = UserInfo()
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                    }, { ToastUtil.show("网络异常，请稍后") }
                )
        )
    }

}
