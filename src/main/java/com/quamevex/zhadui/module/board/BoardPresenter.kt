/*
 * Runs the board's two network calls through the shared Api service on the io scheduler and
 * delivers results on the main thread. Each subscription is collected in the inherited
 * compositeDisposable. Both calls read the response code the same way. A code of 0 forwards the
 * result to the view. A code of 1001 pops activities, resets the stored user to an empty UserInfo
 * and shows a toast. Any other code calls nothing on the view.
 */
package com.quamevex.zhadui.module.board

import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.BoardBean
import com.quamevex.zhadui.data.bean.ListBean
import com.quamevex.zhadui.data.bean.ResultBean
import com.quamevex.zhadui.data.bean.TokenBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class BoardPresenter(private val view: BoardContact.View) : RxjavaPresenter(), BoardContact.Presenter {
    override fun submit(content: String) {
        compositeDisposable.add(Api.getInstance().service.submitBoard(content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResultBean<TokenBean>> {
                    override fun accept(t: ResultBean<TokenBean>) {
                        // The TokenBean payload is not read; only the code decides the outcome.
                        // Success hands control back to the activity, which then refetches the
                        // list.
                        if (t.code == 0) {
                            view.submitSuccess()
                        } else if (t.code == 1001) {
                            ActivityManager.popAll()
                            ZDApplication.instance.setUserInfo(UserInfo())
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                    }

                }, Consumer { ToastUtil.show("网络异常，请稍后") }))
    }

    override fun getData(map: HashMap<String, Any>) {
        compositeDisposable.add(Api.getInstance().service.getBoardList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ResultBean<ListBean<BoardBean>>> {
                    override fun accept(t: ResultBean<ListBean<BoardBean>>) {
                        if (t.code == 0) {
                            // Copies data_list into a mutable list, which the activity hands
                            // straight to the adapter.
                            view.getDataSuccess(t.data!!.data_list!!.toMutableList())
                        } else if (t.code == 1001) {
                            ActivityManager.popAll()
                            ZDApplication.instance.setUserInfo(UserInfo())
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                    }

                }, Consumer { ToastUtil.show("网络异常，请稍后") }))
    }
}
