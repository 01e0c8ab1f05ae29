/*
 * Presenter for the user-info editing screen: it uploads images to Alibaba Cloud OSS with
 * temporary credentials, submits profile changes and loads a province list from assets, then
 * reports results to the view. Both upload paths get an OSSAccessBean from getJsonOssToken's
 * callback and build an OSS client from its fields. uploadImages consumes per-file results
 * streamed by manageImg, while uploadUserHead puts one file directly. register chains into
 * updateUserInfo, so the view hears of success only after the stored user has been refreshed. The
 * subscriptions made by register, updateUserInfo and readJson are added to compositeDisposable.
 */
package com.quamevex.zhadui.module.user

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.quamevex.zhadui.Constants
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.RxjavaPresenter
import com.quamevex.zhadui.data.bean.OSSAccessBean
import com.quamevex.zhadui.data.bean.ProvinceBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.local.FileHelper
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.data.remote.NetException
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.LoginUtils
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class EditUserInfoPresenter(val view: EditUserInfoContact.View) : RxjavaPresenter(), EditUserInfoContact.Presenter {
    override fun uploadImages(list: List<String>) {

        view.showLoading()
        // The subscriber captures uploadCount, which reaches list.size only when every path has
        // emitted 1. Any 0 hides loading and shows a toast, and later successes still keep
        // counting.
        var uploadCount = 0
        getJsonOssToken { ossAccessBean ->
            manageImg(list, ossAccessBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe( { result ->
                        when ( result== 1) {
                            false -> {
                                view.dismissLoading()
                                view.showToastMessage("上传失败，请稍后重试或联系管理员")
                            }
                            true -> {
                                // manageImg emits 1 for an upload that succeeded and 0 for one
                                // that failed.
                                uploadCount++
                                if (uploadCount == list.size) {
                                    val urls = ArrayList<String>()
                                    list.forEach {
                                        // Rebuilds each public URL from the same key that
                                        // manageImg uploads to. For /sdcard/a/pic.jpg the text
                                        // after the last slash gives the key type-image/pic.jpg,
                                        // and the URL is imgUrl plus that key. A path with no
                                        // slash gives -1+1=0, so the whole string is kept.
                                        urls.add(Constants.StaticParams.imgUrl + "type-image/" + it.substring(it.lastIndexOf("/")+1,it.length))
                                    }
                                    view.dismissLoading()
                                    view.uploadImagesSuccess(urls)
                                }
                            }
                        }
                    },NetException(Consumer {
                        view.showToastMessage("上传失败，请稍后重试或联系管理员")
                    }))

        }

    }

    /**
     * Uploads run one after another inside a single subscription on the io scheduler. Each success
     * is emitted as 1, each failure as 0, and completion follows the last path.
     */
    fun manageImg(pathList: List<String>, ossAccessBean: OSSAccessBean): Flowable<Int> {
        // A new client is built on every call from the temporary key id, secret and security
        // token, so each batch uses the credentials fetched for it.
        val credentialProvider = OSSStsTokenCredentialProvider(ossAccessBean.access_key_id, ossAccessBean.access_key_secret, ossAccessBean.security_token)
        val oss = OSSClient(ZDApplication.appContext, Constants.StaticParams.endpoint, credentialProvider)
        // BUFFER keeps every result until the main thread consumes it. Catching the exception per
        // path lets the remaining uploads run after one fails.
        return Flowable.create<Int>(FlowableOnSubscribe { emitter ->
            pathList.forEach {
                // Object keys drop the directory, so two paths ending in the same file name target
                // the same key.
                val put = PutObjectRequest(Constants.StaticParams.bucketName, "type-image/" + it.substring(it.lastIndexOf("/")+1,it.length), it)
                try {
                    oss.putObject(put)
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

    override fun register(map: HashMap<String, String>) {
        // Sends the edited fields as a plain string map. A network or parse error only shows a
        // network toast.
        compositeDisposable.add(Api.instance.service.updateUserInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bean ->
                    if (bean.code == 0) {
                        // Success is not reported yet: the stored user is refreshed first, and
                        // updateUserInfo calls registerSuccess.
                        updateUserInfo()
                    } else if (bean.code == 1001) {
                        // Code 1001 closes all activities, replaces the stored user with an empty
                        // UserInfo and shows a toast saying the account is logged in on another
                        // device. Any other non-zero code is ignored here.
                        ActivityManager.popAll()
                        ZDApplication.instance.userInfo = UserInfo()
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    }
                }, Consumer { ToastUtil.show("网络异常，请稍后") }))

    }

    private fun updateUserInfo() {
        compositeDisposable.add(Api.instance.service.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bean ->
                    if (bean.code == 0) {
                        // The fresh user is stored and LoginUtils.updateIM runs before
                        // registerSuccess, so the view reads the refreshed data.
                        ZDApplication.instance.userInfo = bean.data!!
                        LoginUtils.updateIM()
                        view.registerSuccess()
                    } else if (bean.code == 1001) {
                        ActivityManager.popAll()
                        ZDApplication.instance.userInfo = UserInfo()
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    } else {
                        // For other codes, the server message is shown only when it is non-null.
                        bean.message?.let{
                            ToastUtil.show(it)
                        }
                    }
                }, Consumer { ToastUtil.show("网络异常，请稍后") }))
    }

    override fun readJson() {

        // No schedulers are set, so parsing runs on whichever thread jsonFromAssets emits on. The
        // empty consumer drops read errors.
        compositeDisposable.add(FileHelper.jsonFromAssets("province.json")
                .subscribe(Consumer {

                    val gson = Gson()
                    // The anonymous TypeToken subclass keeps the List<ProvinceBean> element type
                    // that erasure would lose, so Gson builds ProvinceBean objects instead of
                    // maps.
                    val listType = object : TypeToken<List<ProvinceBean>>(){}.type
                    val list = gson.fromJson<List<ProvinceBean>>(it, listType)
                    view.readJsonSuccess(list)
                },Consumer{}))
    }

    override fun uploadUserHead(path: String) {
        view.showLoading()
        getJsonOssToken { ossAccessBean ->
            val credentialProvider = OSSStsTokenCredentialProvider(ossAccessBean.access_key_id, ossAccessBean.access_key_secret, ossAccessBean.security_token)
            val oss = OSSClient(ZDApplication.appContext, Constants.StaticParams.endpoint, credentialProvider)
            // The view receives this relative key, not the full URL that uploadImages passes.
            val imageUrl = "type-image/" + path.substring(path.lastIndexOf("/") + 1, path.length)
            val put = PutObjectRequest(Constants.StaticParams.bucketName, imageUrl, path)
            try {
                // putObject is the SDK's blocking call, so its result or exception arrives before
                // the view is updated.
                val putResult = oss.putObject(put)
                view.dismissLoading()
                view.uploadSuccess(imageUrl)
                Logger.d(putResult.eTag)
                Logger.d(putResult.requestId)
            } catch (e: ClientException) {
                // 本地异常，如网络异常等
                e.printStackTrace()
                view.dismissLoading()
                view.showToastMessage("上传失败，请稍后重试或联系管理员")
            } catch (e: ServiceException) {
                // 服务异常
                Logger.e(e.requestId)
                Logger.e(e.errorCode)
                Logger.e(e.hostId)
                Logger.e(e.rawMessage)
                view.dismissLoading()
                view.showToastMessage("上传失败，请稍后重试或联系管理员")
            }
        }
    }


}
