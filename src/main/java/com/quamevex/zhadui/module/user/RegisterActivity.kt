/*
 * Runs the sign-up screen, collecting avatar, nickname, sex, age, city and signature into one map
 * that is sent through the presenter. Sex, age and city come from wheel pickers built by showPick,
 * and the location listener can fill city and province as well. The avatar goes from a choice
 * dialog to the album or camera, then through the UCrop crop screen. The cropped file is uploaded
 * from onActivityResult, and uploadSuccess stores the final URL. The presenter answers through
 * registerSuccess, uploadSuccess and readJsonSuccess, and submit checks that every field has a
 * value before it calls register.
 */
package com.quamevex.zhadui.module.user

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.ViewHolder
import com.quamevex.zhadui.Constants
import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.ProvinceBean
import com.quamevex.zhadui.data.bean.ThirdUser
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.utils.ToastUtil
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import java.io.File

/**
 * userMap holds the request fields under the keys sex, age, city, province, signature, nickname
 * and avatar. Pickers, the location callback and submit all write into it, and the last write to a
 * key wins.
 */
class RegisterActivity : MVPActivity<RegisterContact.Presenter>(), RegisterContact.View {


    /*注册信息*/
    val userMap=HashMap<String,String>()

    /*性别 年龄列表*/
    val sexList= listOf("扎男","扎女")
    /**
     * Holds the ages 18 to 50: i runs 0..32 and each value is i+18, giving 33 entries.
     */
    val ageList= ArrayList<String>().also {
        for (i in 0..32) {
            it.add((i+18).toString())
        }
    }

    /*定位client*/
    private lateinit var mLocationClient: LocationClient

    /*第三方授权用户*/
    private var thirdUser:ThirdUser?=null


    /**
     * The presenter keeps this activity as its View, so the callbacks below are how its results
     * come back.
     */
    override fun createPresenter(): RegisterContact.Presenter = RegisterPresenter(this)


    /*图片url*/
    var imgUrl:String? =null

    /**
     * Finishing after starting HomeActivity takes the register screen off the back stack.
     */
    override fun registerSuccess() {
        startActivity(Intent().setClass(this, HomeActivity::class.java))
        finish()
    }

    /**
     * The presenter returns only a path. Prefixing it with the image base from Constants makes
     * imgUrl the value that submit sends as avatar.
     */
    override fun uploadSuccess(path: String) {
        imgUrl=Constants.StaticParams.getImgUrl()+path
    }

    override fun readJsonSuccess(options1Items: List<ProvinceBean>) {

        // Keeps province names in server order, so a picker index maps straight back to
        // options1Items.
        val options1 = ArrayList<String>(options1Items.size)
        for (k in options1Items.indices) { options1.add(options1Items[k].name) }

        // options2Items[i] holds the city names of province i, which is the nested shape the
        // two-level picker expects.
        val options2Items = ArrayList<List<String>>(options1Items.size)
        for (i in options1.indices) { 
            val options2Item = ArrayList<String>(options1Items[i].city.size) 
            for (r in options1Items[i].city.indices) { options2Item.add(options1Items[i].city[r].name) }
            options2Items.add(options2Item) 
        }

        val cityPicker=showPick(object :OnOptionsSelectListener{
            override fun onOptionsSelect(options1Index: Int, options2: Int, options3: Int, v: View?) {
                // With an empty province list, both fields fall back to empty strings instead of
                // indexing into an empty list.
                val province=if (options1.isEmpty()) "" else options1[options1Index]
                val city=if (options1.isEmpty()||options2Items.isEmpty()) "" 
                else options2Items[options1Index][options2]
                findViewById<TextView>(R.id.tv_city).text =city
                userMap.put("province",province)
                userMap.put("city",city)
            }
        })
            .setSelectOptions(9,1) 
            .build<String>().also {
                // The title and data are set on the built picker before show().
                it.setTitleText("城市选择") 
                it.setPicker(options1,options2Items)
            }

        cityPicker.show()
    }




    /**
     * Switches the status bar to dark mode and turns off fitsSystemWindows on the root, so the
     * layout draws under the status bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        findViewById<RelativeLayout>(R.id.main).fitsSystemWindows=false

    }




    override fun initView() {


        // A ThirdUser extra pre-fills the avatar, sex and nickname. imgUrl takes the remote head
        // URL directly, so submit can pass without an upload.
        if (intent.getSerializableExtra("thirdUser") != null) {
            thirdUser = intent.getSerializableExtra("thirdUser")as ThirdUser
            
            Glide.with(this)
                .load(thirdUser?.head)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(findViewById(R.id.add_image))

            /*设置默认图片 性别 昵称*/
            imgUrl=thirdUser?.head
            findViewById<TextView>(R.id.tv_sex).text=thirdUser?.sex
            // A third-party user with no sex leaves it to the picker; the displayed text is
            // stored unchanged, unlike the picker, which strips a prefix.
            thirdUser?.sex?.let { userMap["sex"] = it }
            findViewById<EditText>(R.id.et_nickname).setText(thirdUser?.name)
        }

        
        // The base activity's title bar is hidden because this layout has its own back button.
        titleBar.visibility=View.GONE

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Location starts as the screen is set up. A later location fix overwrites a city picked
        // by hand, and a later pick overwrites the fix.
        initLocation()

        /*选择性别*/
        findViewById<LinearLayout>(R.id.ll_sex).setOnClickListener {
            immShow(false,findViewById(R.id.ll_sex))/*隐藏键盘*/
            showPick(object :OnOptionsSelectListener{
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {


                    findViewById<TextView>(R.id.tv_sex).text=sexList[options1]
                    userMap["sex"]=sexList[options1].substring(1)


                }
                })
                .build<String>().also {
                    it.setTitleText("性别选择")/*标题*/
                    it.setPicker(sexList)/*供添加数据的集合*/
                    it.show()
            }
        }
        /*选择年龄*/
        findViewById<LinearLayout>(R.id.ll_age).setOnClickListener {
            immShow(false,findViewById(R.id.ll_age))/*隐藏键盘*/
            showPick(object :OnOptionsSelectListener{
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {

                    findViewById<TextView>(R.id.tv_age).text=ageList[options1]
                    userMap["age"]=ageList[options1]
                }
            })
                .build<String>().also {
                it.setTitleText("年龄选择")
                it.setPicker(ageList)
                it.show()
            }
        }
        /*选择城市*/
        findViewById<LinearLayout>(R.id.ll_city).setOnClickListener {
            immShow(false,findViewById(R.id.ll_city))/*隐藏键盘*/
            // The picker is not built here. readJsonSuccess builds and shows it from the province
            // list the presenter loads.
            mPresenter.readJson()
        }


        /*选择头像*/
        findViewById<ImageView>(R.id.add_image).setOnClickListener {

            immShow(false,findViewById(R.id.add_image))/*隐藏键盘*/

            // A single 100 ms tick delays showPop until after the keyboard-hide call, instead of
            // opening the dialog within the same click.
            object :CountDownTimer(100,100){
                override fun onFinish() {
                    showPop()
                }

                override fun onTick(millisUntilFinished: Long) {
                }

            }.start()

        }


        /*注册*/
        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            submit()
        }


    }

    /*初始化定位*/
    private fun initLocation() {
        // The client is given the application context, so it holds no reference to this activity.
        mLocationClient = LocationClient(applicationContext)
        //注册监听函数
        mLocationClient.registerLocationListener(object :BDAbstractLocationListener(){
            override fun onReceiveLocation(location: BDLocation) {
                findViewById<TextView>(R.id.tv_city).text=location.city
                userMap["city"]=location.city
                userMap["province"]=location.province
            }
        })
        // The options must be assigned through locOption before start(), because the client reads
        // them when it starts.
        val option = LocationClientOption()
        option.coorType = "bd09ll"

        //stop时是否忽略结束定位进程
        option.setIgnoreKillProcess(false)

        //设置是否收集CRASH信息
        option.SetIgnoreCacheException(true)

        //设置是否开启Gps定位
        option.isOpenGps = true

        //设置定位请求是否需要地址描述
        option.setIsNeedAddress(true)

        mLocationClient.locOption = option
        //开启定位
        mLocationClient.start()


    }

    /**
     * mLocationClient is lateinit and is set only in initLocation, so this stop() relies on
     * initView having run.
     */
    override fun onDestroy() {
        super.onDestroy()

        mLocationClient.stop()
    }


    /**
     * 选择头像方式弹窗
     */
    fun showPop() {
        // The dialog comes from the dialog_headimg layout. Only the cancel, album and camera ids
        // have an effect, and each one closes the dialog.
        DialogPlus.newDialog(this)
            .setContentHolder(ViewHolder(R.layout.dialog_headimg))
            .setOnClickListener(object :OnClickListener{
                override fun onClick(dialog: DialogPlus?, view: View?) {
                    when(view!!.id){
                        R.id.cancel->{
                            dialog!!.dismiss()
                        }
                        R.id.album->{
                            showAlbum()
                            dialog!!.dismiss()
                        }
                        R.id.camera->{
                            showCamera()
                            dialog!!.dismiss()
                        }
                    }
                }
            })
            .setMargin(0,0,0,40)
            .setContentBackgroundResource(R.color.transparent)
            .create()
            .show()
    }

    /*相机*/
    private fun showCamera() {
        // The camera returns the captured file path, which goes straight into cropping.
        Album.camera(this)
            .image()
            .onResult(object :Action<String>{
                override fun onAction(result: String) {
                    cutImg(result)
                }
            })
            .start()
    }

    /*相册*/
    private fun showAlbum() {
        // With singleChoice, result[0] is the one chosen file.
        Album.image(this)
            .singleChoice()
            .columnCount(4)
            .onResult(object :Action<ArrayList<AlbumFile>>{
                override fun onAction(result: ArrayList<AlbumFile>) {
                    cutImg(result[0].path)
                }
            })
            .start()
    }


    /**
     * 剪裁图片
     */
    private fun cutImg(result: String) {

        // Each crop writes a new file named by the current millisecond in the public Pictures
        // directory, which is created if it is missing.
        val picturesDirectory=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

        if (!picturesDirectory.exists()) {
            picturesDirectory.mkdirs() }

        val destinationFile = File(
            picturesDirectory,
            "${System.currentTimeMillis()}.jpg")

        //裁剪前图片
        val cameraImgFile = File(result)
        val cameraImgUri = Uri.fromFile(cameraImgFile)

        /*调用剪裁*/
        val options = UCrop.Options()

        /*缩放 旋转 裁剪 三个功能*/
        options.setAllowedGestures(
            UCropActivity.SCALE,
            UCropActivity.ROTATE,
            UCropActivity.ALL)
        options.setHideBottomControls(false)

        options.setToolbarColor(
            ActivityCompat.getColor(
                this,
                R.color.colorPrimary))
        options.setStatusBarColor(
            ActivityCompat.getColor(
                this,
                R.color.colorPrimary))

        // A 1:1 ratio keeps the avatar square for the CircleCrop display. start(this) returns the
        // output to onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(cameraImgUri/*裁剪前图片的uri*/,
            Uri.fromFile(destinationFile)/*裁剪后图片的uri*/)
            .withAspectRatio(1f, 1f)
            .withOptions(options)
            .start(this)
    }

    override fun layoutContentId(): Int {
        return R.layout.activity_register
    }



    /**
     * Results without data are ignored. On a successful crop, the local file is shown at once and
     * then uploaded. imgUrl keeps its old value, either null or the third-party head, until
     * uploadSuccess replaces it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data!=null) {

            if (resultCode == RESULT_OK&&requestCode== UCrop.REQUEST_CROP) {
                val resultUri= UCrop.getOutput(data)
                Glide.with(this).load(resultUri!!.path!!).apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(findViewById(R.id.add_image))

                mPresenter.upload(resultUri.path!!)
            }else if (resultCode == UCrop.RESULT_ERROR) {
                ToastUtil.show(UCrop.getError(data).toString())
            }
        }

        // The superclass is called in every case, whether or not the crop branch ran.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun submit(){




        // The checks run in on-screen order, and the first one that fails shows its toast and
        // stops. Sex and age are checked by their displayed text, while city is checked through
        // userMap, where both the picker and location write it.
        if (imgUrl==null) {
            ToastUtil.show("请上传头像")
            return }

        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_nickname).text.trim())) {
            ToastUtil.show("请输入昵称")
            return }

        if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_sex).text.trim())) {
            ToastUtil.show("请输入性别")
            return }

        if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_age).text.trim())) {
            ToastUtil.show("请输入年龄")
            return }

        if (userMap["city"]==null||userMap["province"]==null) {
            ToastUtil.show("请输入城市")
            return }

        // The signature is optional and is sent trimmed, even when it is empty.
        userMap["signature"]=findViewById<EditText>(R.id.et_signature).text.trim().toString()
        userMap["nickname"]=findViewById<EditText>(R.id.et_nickname).text.trim().toString()
        // imgUrl is a mutable property, so Kotlin cannot smart-cast it after the null check above.
        // The elvis operator only satisfies the String type.
        userMap["avatar"]=imgUrl ?: ""

        mPresenter.register(userMap)

    }

    /**
     * Returns the builder unbuilt, so each caller can add selection defaults, title and data
     * before build(). Every picker on this screen shares this styling.
     */
    fun showPick(onOptionsSelectListener: OnOptionsSelectListener): OptionsPickerBuilder {
        return OptionsPickerBuilder(this,onOptionsSelectListener)
            .setCancelText("取消")/*设置取消文字*/
            .setSubmitText("确定")/*设置确定文字*/
            .setContentTextSize(16)/*设置滚轮字体大小*/
            .setTitleSize(14)/*设置标题字体大小*/
            .setSubCalSize(12)/*确认和取消文字大小*/
            .setTitleColor(Color.BLACK)/*标题文字颜色*/
            .setSubmitColor(Color.BLACK)/*确定按钮文字颜色*/
            .setCancelColor(Color.BLACK)/*取消按钮文字颜色*/
            .setTitleBgColor(Color.WHITE)/*标题背景颜色*/
            .setDividerColor(Color.WHITE)
            .setTextColorCenter(Color.BLACK)/*设置选中项文字颜色*/
    }
}
