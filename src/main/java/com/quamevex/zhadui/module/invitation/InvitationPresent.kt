/*
 * Runs the network requests behind an invitation detail screen and reports each result to an
 * InvitationContact.View. Every method follows the same path: it calls one endpoint on
 * Api.getInstance().service on the io scheduler, observes on the Android main thread, and adds the
 * subscription to compositeDisposable inherited from RxjavaPresenter. Response code 0 leads to a
 * view success callback. Code 1001 signs the user out, and any other code toasts the server
 * message. Stream errors toast a fixed network-error text. sendComment is the only method that
 * chains a second request: it reloads the comment list after posting.
 */
package com.quamevex.zhadui.module.invitation

import android.annotation.SuppressLint
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The view is held for the presenter's lifetime, and every callback on it runs on the main thread
 * because of observeOn.
 */
class InvitationPresent(private val view: InvitationContact.View) : RxjavaPresenter() , InvitationContact.Presenter {

    @SuppressLint("CheckResult")
    override fun sendComment(map: HashMap<String, Any>) {
        // The map is sent unchanged to commentInvitation, but it must contain "activity_id": the
        // reload on success reads that key with !!.
        compositeDisposable.add(
            Api.getInstance().service.commentInvitation(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.code) {
                        // Success does not call the view directly. It first fetches the comment
                        // list again so that the view receives the list including the new comment.
                        0 -> {
                            // Reload the comment list once the new comment is posted
                            val newMap = HashMap<String,Any>()
                            // Only activity_id is carried over from the posted comment's map.
                            // Paging is fixed, so any other keys the caller sent are not used by
                            // the reload.
                            newMap["activity_id"] = map["activity_id"]!!
                            // Page 1 with size 100 matches getComments, so both paths show the
                            // same first 100 comments at most.
                            newMap["page_num"] = 1
                            newMap["page_size"] = 100
                            // The nested subscription goes into the same compositeDisposable, so
                            // disposing it cancels the reload as well as the post.
                            compositeDisposable.add(
                                Api.getInstance().service.getComments(newMap)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        if(it.code == 0){
                                            // The refreshed list goes to sendCommentSuccess rather
                                            // than getCommentsSuccess, and it is asserted non-null
                                            // here, unlike in getComments.
                                            view.sendCommentSuccess(it.data?.data_list!!)
                                        }else{
                                            ToastUtil.show("${it.message}  ")
                                        }
                                    }, { ToastUtil.show("网络异常，请稍后") })
                            )
                       }
                        // Code 1001 means the account has been logged in on another device. The
                        // handler clears the activity stack, replaces the stored user with an
                        // empty UserInfo, and toasts a prompt to log in again.
                        1001 -> {
                            ActivityManager.popAll()
                            ZDApplication.getInstance().setUserInfo(UserInfo())
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                        else -> {
                            ToastUtil.show("${it.message}  ")
                        }
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

    @SuppressLint("CheckResult")
    override fun getComments(id: String) {
        // The request parameters are built here from the id, so callers never handle paging.
        val map = HashMap<String, Any>()
        map["activity_id"] = id
        map["page_num"] = 1
        map["page_size"] = 100
        compositeDisposable.add(
            Api.getInstance().service.getComments(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Unlike the other methods, this one has no 1001 branch, so that code just
                    // toasts the server message.
                    if(it.code == 0){
                        // The list may be null here, and the view receives it as is.
                        view.getCommentsSuccess(it.data?.data_list)
                    }else{
                        ToastUtil.show("${it.message}  ")
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

    @SuppressLint("CheckResult")
    override fun follow(map: HashMap<String, Any>) {
        // Same pattern as join and like: on success the view gets a no-argument callback, and the
        // caller's map goes to the endpoint untouched.
        compositeDisposable.add(
            Api.getInstance().service.follow(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.code) {
                        0 -> {
                            view.followSuccess()
                        }
                        1001 -> {
                            ActivityManager.popAll()
                            ZDApplication.getInstance().setUserInfo(UserInfo())
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                        else -> {
                            ToastUtil.show("${it.message}  ")
                        }
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

    @SuppressLint("CheckResult")
    override fun like(map: HashMap<String, Any>) {
        compositeDisposable.add(
            Api.getInstance().service.likeInvitation(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.code) {
                        0 -> {
                            view.likeSuccess()
                        }
                        1001 -> {
                            ActivityManager.popAll()
                            ZDApplication.getInstance().setUserInfo(UserInfo())
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                        else -> {
                            ToastUtil.show("${it.message}  ")
                        }
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

    @SuppressLint("CheckResult")
    override fun reportSafe(id: String, type: String, reason: String) {
        // The id, type and reason are passed as separate arguments instead of a map, and the call
        // has the same code handling as follow.
        compositeDisposable.add(
            Api.getInstance().service.reportSafe(id,type,reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.code) {
                        0 -> {
                            view.reportSafeSuccess()
                        }
                        1001 -> {
                            ActivityManager.popAll()
                            ZDApplication.getInstance().setUserInfo(UserInfo())
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                        else -> {
                            ToastUtil.show("${it.message}  ")
                        }
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

    @SuppressLint("CheckResult")
    override fun join(id: String) {
        compositeDisposable.add(
            Api.getInstance().service.joinInvitation(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when (it.code) {
                        0 -> {
                            view.joinSuccess()
                        }
                        1001 -> {
                            ActivityManager.popAll()
                            ZDApplication.getInstance().setUserInfo(UserInfo())
                            ActivityManager.popAll()
                            ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                        }
                        else -> {
                            ToastUtil.show("${it.message}  ")
                        }
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

    @SuppressLint("CheckResult")
    override fun getData(id: String) {
        // The detail request uses the same three-way code split as follow, written as an if/else
        // chain instead of when.
        compositeDisposable.add(
            Api.getInstance().service.getInvitationDetail(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if(it.code == 0){
                        // Code 0 is taken to carry a non-null data object, which is forced with
                        // !!.
                        view.getDataSuccess(it.data!!)
                    }else if(it.code == 1001){
                        ActivityManager.popAll()
                        ZDApplication.getInstance().setUserInfo(UserInfo())
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    }else{
                        ToastUtil.show("${it.message}  ")
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }
}
