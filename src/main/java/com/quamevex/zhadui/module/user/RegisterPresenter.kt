/*
 * Handles registration. readJson parses the province list from an asset file. upload puts a local
 * image into the OSS bucket using temporary credentials. register posts the form map and, on
 * success, fetches the user, stores it on the application, marks the login and notifies the view.
 * Network calls run on the io scheduler and report on the main thread. Their subscriptions go to
 * compositeDisposable.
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
import com.quamevex.zhadui.data.bean.ProvinceBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.local.FileHelper
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.LoginUtils
import com.quamevex.zhadui.utils.ToastUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

class RegisterPresenter(private val view: RegisterContact.View) : RxjavaPresenter(),
    RegisterContact.Presenter {
    /**
     * The loading indicator is dismissed on success, and on either exception with a failure toast.
     */
    override fun upload(path: String) {
        view.showLoading()
        // The upload runs inside this callback, which supplies the temporary key id, secret and
        // security token.
        getJsonOssToken {
            val credentialProvider = OSSStsTokenCredentialProvider(
                it.access_key_id, it.access_key_secret, it.security_token
            )
            val oss = OSSClient(
                ZDApplication.getAppContext(),
                Constants.StaticParams.endpoint, credentialProvider
            )
            // Uses the text after the last "/" as the object name. For example,
            // "/sdcard/DCIM/a.jpg" gives "type-image/a.jpg". A path with no "/" gives lastIndexOf
            // -1, plus 1 is 0, so the whole path is used.
            val ossKeyName = "type-image/" + path.substring(path.lastIndexOf("/") + 1, path.length)
            val put = PutObjectRequest(
                Constants.StaticParams.bucketName,
                ossKeyName,
                path
            )
            try {
                // putObject is the synchronous SDK call, so it blocks the current thread until the
                // upload finishes or throws.
                val result = oss.putObject(put)
                // The view receives the bucket key, not the local path.
                view.uploadSuccess(ossKeyName)
                view.dismissLoading()
                Logger.d(result.eTag)
                Logger.d(result.requestId)
            } catch (clientException: ClientException) {
                // ClientException covers failures on the client side, such as network or local
                // file errors.
                clientException.printStackTrace()
                view.dismissLoading()
                view.showToastMessage("上传失败，请稍后重试或联系管理员")
            } catch (serviceException: ServiceException) {
                // ServiceException means the server answered with an error. Its request id, error
                // code, host id and raw message are logged.
                Logger.e(serviceException.requestId)
                Logger.e(serviceException.errorCode)
                Logger.e(serviceException.hostId)
                Logger.e(serviceException.rawMessage)
                view.dismissLoading()
                view.showToastMessage("上传失败，请稍后重试或联系管理员")
            }
        }

    }

    override fun readJson() {
        compositeDisposable.add(
            FileHelper.jsonFromAssets("province.json")
                .subscribe({
                    // The TypeToken keeps the generic list type so Gson builds ProvinceBean items.
                    // Parse errors are passed to the empty error handler.
                    val list: MutableList<ProvinceBean> =
                        Gson().fromJson(it, object : TypeToken<List<ProvinceBean>>() {}.type)
                    view.readJsonSuccess(list)
                }, {

                })
        )
    }

    override fun register(map: HashMap<String, String>) {
        compositeDisposable.add(
            Api.getInstance().service.register(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On success the view is not told yet. getUserInfo must first load and store
                    // the user.
                    if (it.code == 0) {
                        getUserInfo()
                    } else if (it.code == 1001) {
                        ActivityManager.popAll()
                        ZDApplication.getInstance().userInfo = UserInfo()
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    } else {
                        // Any other code shows the server's message.
                        ToastUtil.show("${it.message}  ")
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

    private fun getUserInfo() {
        compositeDisposable.add(
            Api.getInstance().service.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 0) {
                        // Order matters here: the user is stored, then the login is marked, and
                        // only then does the view hear registerSuccess. A null data throws and
                        // ends in the network toast.
                        ZDApplication.getInstance().userInfo = it.data!!
                        LoginUtils.loginSuccess()
                        view.registerSuccess()
                    } else if (it.code == 1001) {
                        ActivityManager.popAll()
                        ZDApplication.getInstance().userInfo = UserInfo()
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    } else if (it.message != null) {
                        ToastUtil.show(it.message!!)
                    }
                }, { ToastUtil.show("网络异常，请稍后") })
        )
    }

}
