package com.quamevex.zhadui.utils

import com.orhanobut.logger.Logger
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.push.ThirdPushTokenMgr
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushSettings
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class LoginUtils {
    companion object {


        /**
         * 登录成功后1.上传设备信息 2.登录拉取聊天消息
         */
        fun loginSuccess() {
            // Device info is uploaded only when a push token exists; IM login below runs either
            // way.
            if (null != ZDApplication.getInstance().deviceToken) {
                Api.getInstance().service.updateAppInit("android", ZDApplication.getInstance().deviceToken!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { result ->
                            if (result.code == 0) {
                                Logger.i("上传设备信息成功android" + ZDApplication.getInstance().deviceToken)
                            } else {
                                result.message?.let {
                                    ToastUtil.show(it)
                                }
                            }
                        }, Consumer { ToastUtil.show("网络异常，请稍后") })
            }
            // Called on every login success, independent of the upload result, which arrives
            // asynchronously.
            updateIM()
        }

        fun updateIM() {
            //登录腾讯im
            if (null != ZDApplication.getInstance().userInfo.nickname) {
                TUIKit.login(ZDApplication.getInstance().userInfo.user_id,
                        ZDApplication.getInstance().userInfo.im_user_sign,
                        object : IUIKitCallBack {
                            override fun onSuccess(data: Any?) {
                                Logger.i("登录成功,  $data")

                                // Push token registration and offline push are enabled only after
                                // the IM login succeeds.
                                ThirdPushTokenMgr.getInstance().setIsLogin(true)
                                ThirdPushTokenMgr.getInstance().setPushTokenToTIM()
                                val offlinePushSettings = TIMOfflinePushSettings()
                                offlinePushSettings.isEnabled = true
                                TIMManager.getInstance().setOfflinePushSettings(offlinePushSettings)

                                val map = java.util.HashMap<String, Any>()
                                // The nickname was checked for null before login; the avatar is
                                // optional and omitted from the profile update when null.
                                map["Tag_Profile_IM_Nick"] = ZDApplication.getInstance().userInfo.nickname!!
                                ZDApplication.getInstance().userInfo.avatar?.let { map["Tag_Profile_IM_Image"] = it }
                                // Profile sync failure is only logged and does not undo the login.
                                TIMFriendshipManager.getInstance().modifySelfProfile(map, object : TIMCallBack {
                                    override fun onSuccess() {
                                        Logger.i("设置用户信息成功")
                                    }

                                    override fun onError(code: Int, desc: String) {
                                        Logger.i("设置用户信息失败" + desc)
                                    }
                                })
                            }

                            override fun onError(module: String, code: Int, desc: String) {
                                Logger.i("登录失败, errCode = $code, errInfo = $desc")
                            }
                        })
            }
        }
    }
}
