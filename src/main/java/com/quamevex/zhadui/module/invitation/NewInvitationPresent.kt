/*
 * Uploads recorded audio and images to an object storage bucket and submits an invitation form,
 * reporting each result to the view on the main thread. An image upload first gets temporary
 * credentials through getJsonOssToken. manageImg then builds the shared oss client and puts each
 * file on an io thread, emitting 1 or 0 per file. uploadRec reuses that client, so it does nothing
 * until an image upload has run. Object keys are the file name after the last slash, under
 * "type-image/" or "type-voice/".
 */
package com.quamevex.zhadui.module.invitation

import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.orhanobut.logger.Logger
import com.quamevex.zhadui.Constants
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.OSSAccessBean
import com.quamevex.zhadui.data.bean.ResultBean
import com.quamevex.zhadui.data.bean.TokenBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.data.remote.NetException
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class NewInvitationPresent(private val view: NewInvitationContact.View) : RxjavaPresenter(),
    NewInvitationContact.Presenter {
    override fun uploadRec(path: String) {
        // the OSS client is only created once an image upload has fetched a token
        if (::oss.isInitialized) {
            // A result of 1 means the put succeeded; a null result or any other value is treated
            // as a failure.
            manageRec(path).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(Consumer { result: Int? ->
                if (result == null || result != 1) {
                    view.dismissLoading()
                    view.showToastMessage("上传失败，请稍后重试或联系管理员")
                } else {
                    // For a path like "/sdcard/rec/a.amr" the view receives "type-voice/a.amr".
                    // This is the same key manageRec stored, and it is a bare key, not a URL as
                    // images get.
                    view.uploadRecSuccess(
                        "type-voice/" + path.substring(
                            path.lastIndexOf("/") + 1,
                            path.length
                        )
                    )
                }
            }, NetException(Consumer { t: Throwable? ->
                view.showToastMessage("上传失败，请稍后重试或联系管理员")
            }))
        }
    }

    private fun manageRec(path: String): Flowable<Int> {
        // Emits exactly one value and then completes. putObject blocks until the transfer ends,
        // which is why the work runs on the io scheduler.
        return Flowable.create({ emitter: FlowableEmitter<Int> ->
            val request = PutObjectRequest(
                Constants.StaticParams.bucketName,
                "type-voice/" + path.substring(
                    path.lastIndexOf("/") + 1,
                    path.length
                ), path
            )
            try {
                oss.putObject(request)
                Logger.i("上传完成" + System.currentTimeMillis())
                emitter.onNext(1)
            } catch (e: Exception) {
                Logger.i("上传失败" + System.currentTimeMillis())
                // 0 marks the failure, which the subscriber reports.
                emitter.onNext(0)
            }
            // Runs whether or not the put succeeded.
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
    }

    /**
     * Reading this before manageImg assigns it throws UninitializedPropertyAccessException, which
     * is why uploadRec checks isInitialized first.
     */
    lateinit var oss: OSSClient
    override fun submit(map: HashMap<String, Any>) {
        // The subscription is kept in compositeDisposable so it can be disposed along with the
        // presenter's other requests.
        compositeDisposable.add(
            Api.getInstance()
                .service.submitInvitation(map).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            )
                .subscribe(Consumer<ResultBean<TokenBean>> {
                    // Code 0 is success. 1001 and every other code are handled by the branches
                    // below.
                    if (it.code == 0) {
                        view.submitSuccess()
                        view.dismissLoading()
                    } else if (it.code == 1001) {
                        // the account has been signed in on another device
                        ActivityManager.popAll()
                        // Replacing the stored user with an empty UserInfo drops the signed-in
                        // account's data.
                        ZDApplication.getInstance().userInfo = UserInfo()
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    } else {
                        // For any other code the server's message is shown, and nothing is shown
                        // when it is null.
                        val message = it.message
                        if (message != null) {
                            ToastUtil.show(message)
                        }
                    }
                }, NetException(Consumer {
                    view.dismissLoading()
                    view.showToastMessage("网络异常，请稍后")
                }))
        )
    }

    override fun uploadImg(pathList: List<String>) {
        view.showLoading()
        // Captured by the callback below. It is only changed on the main thread after observeOn,
        // so the increments never race.
        var uploaded = 0
        // The upload starts only after the credentials arrive through this callback.
        getJsonOssToken { ossAccessBean: OSSAccessBean ->
            manageImg(pathList, ossAccessBean).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe(
                Consumer { result: Int? ->
                    if (result == null || result != 1) {
                        view.dismissLoading()
                        view.showToastMessage("上传失败，请稍后重试或联系管理员")
                    } else {
                        // Counts only successful puts, since a failed file emits 0. The result is
                        // reported only when every path has succeeded.
                        uploaded++
                        if (uploaded == pathList.size) {
                            // For pathList ["/a/x.jpg", "/b/y.png"] this builds
                            // ",<imgUrl>type-image/x.jpg,<imgUrl>type-image/y.png". substring(1)
                            // then drops the leading comma.
                            val urls = StringBuilder()
                            for (path in pathList) {
                                urls.append(
                                    "," + Constants.StaticParams.imgUrl + "type-image/" + path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.length
                                    )
                                )
                            }
                            // With an empty pathList nothing is emitted, so this branch is never
                            // reached and uploadImgSuccess is not called.
                            view.uploadImgSuccess(urls.toString().substring(1, urls.length))
                        }
                    }
                },
                NetException(
                    Consumer { t: Throwable? ->
                        view.showToastMessage("上传失败，请稍后重试或联系管理员")
                    })
            )
        }
    }

    /**
     * Each call replaces oss with a client built from the fresh credentials. Later uploadRec calls
     * therefore use the most recently fetched token.
     */
    fun manageImg(pathList: List<String>, ossAccessBean: OSSAccessBean): Flowable<Int> {
        val credentialProvider: OSSCredentialProvider =
            OSSStsTokenCredentialProvider(
                ossAccessBean.access_key_id, ossAccessBean.access_key_secret,
                ossAccessBean.security_token
            )
        oss = OSSClient(
            ZDApplication.appContext,
            Constants.StaticParams.endpoint, credentialProvider
        )
        // Puts the files one by one in list order and emits one value per file. A failed file does
        // not stop the loop, so the stream always completes after the last path.
        return Flowable.create({ emitter: FlowableEmitter<Int> ->
            for (path in pathList) {
                val request = PutObjectRequest(
                    Constants.StaticParams.bucketName,
                    "type-image/" + path.substring(
                        path.lastIndexOf("/") + 1,
                        path.length
                    ), path
                )
                try {
                    oss.putObject(request)
                    emitter.onNext(1)
                    Logger.i("上传完成" + System.currentTimeMillis())
                } catch (e: Exception) {
                    Logger.i("上传失败" + System.currentTimeMillis())
                    emitter.onNext(0)
                }
            }
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
    }

}
