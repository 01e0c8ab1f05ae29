/*
 * Launch screen that checks the app version, asks for runtime permissions, loads shared settings
 * and then forwards to the right entry screen. On Huawei devices it also connects the HMS push
 * agent and requests a push token, logging both results. If the server's version string is exactly
 * "1.0.0" it goes straight to the permission request; otherwise it shows an update dialog first.
 * When all six permissions are granted, it fetches common info, stores three fields through SPUtil
 * and starts a two-second timer. When that timer finishes, next() chooses Home, Register or Login.
 * onDestroy disposes the version request and cancels the timer.
 */
package com.quamevex.zhadui.module.launcher

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.huawei.android.hms.agent.HMSAgent
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.orhanobut.logger.Logger
import com.quamevex.zhadui.Constants
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.BaseActivity
import com.quamevex.zhadui.data.bean.VersionBean
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.module.account.LoginActivity
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.user.RegisterActivity
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.LoginUtils
import com.quamevex.zhadui.utils.SPUtil
import com.quamevex.zhadui.utils.ToastUtil
import com.quamevex.zhadui.widget.TitleBar
import com.tencent.imsdk.utils.IMFunc

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class WelcomeActivity : BaseActivity() {

    /**
     * Created in initView but started only after common info loads successfully; its onFinish is
     * the only path to next() in this class.
     */
    private lateinit var  countDownTimer: CountDownTimer

    override fun layoutContentId(): Int {
        return R.layout.aitivity_welcome
    }

    override fun initView() {
        //华为推送检查
        if(IMFunc.isBrandHuawei()){
            // The connect result is only logged, and the token request below runs without waiting
            // for it.
            HMSAgent.connect(this) { rst ->
                Logger.i("huawei push HMS connect end:$rst")
            }
            //返回华为push token
            HMSAgent.Push.getToken { rst -> Logger.i("huawei push HMS getToken end:$rst")}
        }
        // Kept in versionRequest so onDestroy can dispose it; results come back on the main thread
        // because they may show a dialog.
        versionRequest = Api.instance.service.getVersion("0").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {  bean->
                    if(bean.code==0){
                        // Any version other than exactly "1.0.0" shows the update dialog; a
                        // non-zero code does nothing more, and a network error only shows a toast.
                        if(bean.data?.version_number=="1.0.0"){
                            getCommonInfo()
                        }else{
                            showDialog(bean.data!!)
                        }

                    }
                },Consumer {ToastUtil.show("网络异常，请稍后") })
        // Runs for 2000 ms with a tick every 1000 ms; ticks are ignored, so this is simply a
        // two-second delay before next().
        countDownTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                next()
            }
        }
        findViewById<TitleBar>(R.id.mTitleBar).visibility = View.GONE
    }

    private fun getCommonInfo() {

        // Runtime permissions exist only from API 23, so the request is made only there.
        if (Build.VERSION.SDK_INT >= 23) {
            //申请所需权限
            val permissions = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO

            )
            // Request code 123 is matched in onRequestPermissionsResult, which checks results by
            // index, so the order of this array matters.
            ActivityCompat.requestPermissions(this@WelcomeActivity, permissions, 123)

        }
    }

    /**
     * Routing: a logged-in user with register_flag set goes to Home, and a logged-in user without
     * it goes to Register. Anyone not logged in goes to Login. updateIM runs only for logged-in
     * users, and finish() removes this screen from the back stack.
     */
    fun next() {
        val intent = Intent()
        Logger.i(ZDApplication.instance.userInfo.toString())
        if (ZDApplication.instance.isLogin) {
            LoginUtils.updateIM()
            if (ZDApplication.instance.userInfo.register_flag) {
                intent.setClass(this@WelcomeActivity, HomeActivity::class.java)
            }else{
                intent.setClass(this@WelcomeActivity, RegisterActivity::class.java)
            }

        } else {
            intent.setClass(this@WelcomeActivity, LoginActivity::class.java)
        }
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied after super.onCreate returns.
        setTheme(R.style.AppTheme)
        findViewById<RelativeLayout>(R.id.main).fitsSystemWindows=false
    }

    /**
     * Stays null until initView subscribes, which is why onDestroy uses a safe call.
     */
    private var versionRequest: Disposable? = null

    override fun onDestroy() {
        super.onDestroy()
        versionRequest?.dispose()

        // Cancelling stops a pending onFinish from calling next() after the activity is destroyed.
        countDownTimer.cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        when (requestCode) {
            // All six grants, indexes 0 to 5, must be PERMISSION_GRANTED. A result for code 123
            // with any denial starts nothing, while any other request code finishes the activity.
            123 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED && grantResults[5] == PackageManager.PERMISSION_GRANTED) {
                Api.instance.service.getCommonInfo().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            if (it.code == 0) {
                                //获取到公共参数跳转
                                countDownTimer.start()
                                // The tag list, activity period and hot tag are each written
                                // through SPUtil under their own Constants key.
                                SPUtil.put(Constants.StaticParams.COMMON_INFO_TAG, it.data!!.tag_list)
                                SPUtil.put(Constants.StaticParams.COMMON_INFO_TIME, it.data!!.activity_period)
                                SPUtil.put(Constants.StaticParams.COMMON_INFO_HOT, it.data!!.hot_tag)
                            }
                        }, Consumer { ToastUtil.show("网络异常，请稍后") })
            }
            else -> finish()
        }
    }

    /**
     * Builds a non-cancelable, centred update dialog from versionBean. The accept button opens
     * version_url in both cases. When the update is not forced, both buttons dismiss the dialog
     * and continue to the permission request.
     */
    private fun showDialog(versionBean: VersionBean) {


        val view = layoutInflater.inflate(R.layout.dialog_update, null)
        view.findViewById<TextView>(R.id.tv).text=versionBean.version_desc
        // Only the value 1 counts as a forced update, which hides the decline button; any other
        // value shows it.
        if(versionBean.force_update==1){
            view.findViewById<TextView>( R.id.btn_no).visibility=View.GONE
        }else{
            view.findViewById<TextView>( R.id.btn_no).visibility=View.VISIBLE
        }
        val builder = DialogPlus.newDialog(this)
        builder.setBackgroundColorResId(R.color.transparent)
        val dialog = builder.setContentHolder(ViewHolder(view)).setOnClickListener { plus, v ->
            when (v.id) {
                R.id.btn_no -> {
                    plus.dismiss()
                    getCommonInfo()
                }
                R.id.btn_yes -> {
                    if(versionBean.force_update==1){
                        // For a forced update, every activity is popped instead of continuing.
                        ActivityManager.popAll()
                    }else{
                        plus.dismiss()
                        getCommonInfo()
                    }

                    val uri=Uri.parse(versionBean.version_url)
                    val intent= Intent(Intent.ACTION_VIEW,uri)
                    startActivity(intent)
                }
            }
        }.setCancelable(false).setGravity(Gravity.CENTER).create()
        dialog.show()
    }
}
