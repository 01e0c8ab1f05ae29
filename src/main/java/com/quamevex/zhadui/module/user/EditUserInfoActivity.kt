/*
 * Edits the signed-in user's profile. It fills the form from a UserInfo passed in the intent,
 * gathers every change into userMap and sends that map to the presenter's register call. Age and
 * constellation pickers write their values at once. The city picker opens only after the
 * presenter's readJson calls back into readJsonSuccess. A new avatar goes from the camera or album
 * into uCrop, then onActivityResult uploads it, and uploadSuccess records the result. Gallery
 * photos are kept twice: showImgList holds what is displayed, while remoteImgList holds uploaded
 * addresses, which submit rewrites into image_info.
 */
package com.quamevex.zhadui.module.user

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.ViewHolder
import com.orhanobut.logger.Logger
import com.quamevex.zhadui.Constants
import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.ProvinceBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.module.PhViewActivity
import com.quamevex.zhadui.utils.ToastUtil
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile

import kotlinx.android.synthetic.main.activity_edit_userinfo.*

import java.io.File

class EditUserInfoActivity : MVPActivity<EditUserInfoContact.Presenter>(), EditUserInfoContact.View {

    /**
     * Set only in initView from the "userInfo" intent extra, so reading it before initView runs
     * throws.
     */
    private lateinit var userInfo: UserInfo
    var showImgList = ArrayList<String>() //显示的照片列表
    var remoteImgList = ArrayList<String>() //上传后的网络地址列表
    /**
     * Holds ages 18 through 50 inclusive as 33 strings, so picker index 0 is "18" and index 32 is
     * "50".
     */
    val ageList: List<String> = (18..50).map { "$it" }
    /**
     * Has 13 entries, and the picker's first index selects an entry directly.
     */
    val constellationList: List<String> = listOf(
            "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座", "保密")
    /**
     * Gathers the form fields under the keys avatar, province, city, age, constellation, nickname,
     * signature, career and image_info, and register receives this whole map.
     */
    var userMap: HashMap<String, String> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off system-window insets on the root layout after the base class has set up the
        // activity.
        findViewById<RelativeLayout>(R.id.main).fitsSystemWindows = false
    }

    override fun createPresenter(): EditUserInfoContact.Presenter {
        // The presenter gets this activity as its view, which is how readJsonSuccess,
        // uploadSuccess, uploadImagesSuccess and registerSuccess are called back.
        return EditUserInfoPresenter(this)
    }

    /**
     * 解析地址json
     */
    override fun readJsonSuccess(list: List<ProvinceBean>) {
        // The casts assume map returns an ArrayList, which the picker's setPicker call needs.
        val provinces = list.map { it.name } as ArrayList<String>
        // Entry i lists the city names of province i, so the two lists line up by index for the
        // two-level picker.
        val cities = list.indices.map { i -> (list[i].city).map { it.name } } as ArrayList<MutableList<String>>
        val picker = showPick(object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                val province = if (provinces.isNotEmpty()) provinces[options1] else ""
                // Guards against empty data so the callback does not index into an empty list, and
                // an empty city is stored instead.
                val city = if (provinces.isEmpty() || cities.isEmpty()) "" else cities[options1][options2]
                tv_city.text = city
                userMap["province"] = province
                userMap["city"] = city
            }
        }).setSelectOptions(9, 1).build<String>()
        picker.setTitleText("城市选择")
        picker.setPicker(provinces, cities)
        picker.show()
    }

    override fun uploadSuccess(path: String) {
        // The upload returns a relative path, and the image base address is put in front of it
        // before it is stored as the avatar.
        userMap["avatar"] = Constants.StaticParams.getImgUrl() + path
    }

    override fun uploadImagesSuccess(list: List<String>) {
        // New addresses are appended in the order the paths were passed to uploadImages, after any
        // stored ones.
        remoteImgList.addAll(list)
    }

    override fun registerSuccess() {
        finish()
    }

    override fun layoutContentId(): Int {
        return R.layout.activity_edit_userinfo
    }

    override fun initView() {
        titleBar.visibility = View.GONE
        iv_back.setOnClickListener { finish() }
        // The cast throws if the extra is missing or has another type.
        userInfo = intent.getSerializableExtra("userInfo") as UserInfo

        Glide.with(this).load(userInfo.avatar).apply(RequestOptions.centerCropTransform())
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(iv_avatar)
        et_nickname.setText(userInfo.nickname)
        tv_age.text = userInfo.age
        tv_city.text = userInfo.city
        tv_career.setText(userInfo.career)
        tv_constellation.text = userInfo.constellation
        et_signature.setText(userInfo.signature)

        // These casts throw if the matching UserInfo field is null. Seeding the map lets submit
        // send unchanged values for fields the user never touched.
        userMap["avatar"] = userInfo.avatar as String
        userMap["province"] = userInfo.province as String
        userMap["city"] = userInfo.city as String
        userMap["age"] = userInfo.age as String
        userMap["constellation"] = userInfo.constellation as String



        ll_age.setOnClickListener {
            immShow(false, ll_age)
            val picker = showPick(object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    //返回的分别是三个级别的选中位置
                    val age = ageList[options1]
                    tv_age.text = age
                    // options1 indexes the same list passed to setPicker below, so the stored
                    // value matches the shown text.
                    userMap["age"] = ageList[options1]
                }
            }).build<String>()
            picker.setTitleText("年龄选择")
            picker.setPicker(ageList)
            picker.show()
        }

        ll_city.setOnClickListener {
            immShow(false, ll_city)
            // The picker is built only when the presenter calls readJsonSuccess, not here.
            mPresenter.readJson()
        }

        ll_constellation.setOnClickListener {
            immShow(false, ll_city)
            val picker = showPick(object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    //返回的分别是三个级别的选中位置
                    val constellation = constellationList[options1]
                    tv_constellation.text = constellation
                    userMap["constellation"] = constellationList[options1]
                }
            }).build<String>()
            picker.setTitleText("星座选择")
            picker.setPicker(constellationList)
            picker.show()
        }

        ll_head.setOnClickListener {
            immShow(false, ll_city)
            showPop()
        }

        btn_submit.setOnClickListener {
            immShow(false, ll_city)
            submit()
        }

        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_userpage_img) {
            override fun convert(helper: BaseViewHolder, item: String) {
                val iv = helper.getView<ImageView>(R.id.iv)
                val iv_delete = helper.getView<View>(R.id.iv_delete)
                iv_delete.visibility = View.VISIBLE
                iv_delete.setOnClickListener {
                    // A stored photo is shown by its address; one picked in this visit is shown by
                    // its local path, and remoteImgList holds the address uploadImages built for it.
                    showImgList.remove(item)
                    // For example, a picked local path ending in "/a.jpg" is not in remoteImgList,
                    // so the second remove looks for the base address plus "type-image/a.jpg".
                    if (!remoteImgList.remove(item)) remoteImgList.remove(Constants.StaticParams.imgUrl + "type-image/" + item.substringAfterLast("/"))
                    notifyDataSetChanged()
                }
                iv.setOnClickListener {
                    startActivity(Intent()
                            .putStringArrayListExtra("urlList", showImgList)
                            .putExtra("index", showImgList.indexOf(item))
                            .setClass(this@EditUserInfoActivity, PhViewActivity::class.java))
                }
                Glide.with(this@EditUserInfoActivity).load(item).apply(RequestOptions.centerCropTransform()).into(iv)
            }
        }
        // image_info is a comma-separated list of addresses, and the same split fills both lists
        // so their entries start out identical. A null value is skipped by the safe call.
        if (userInfo.image_info != "") {
            userInfo.image_info?.run {
                showImgList.addAll(split(","))
                remoteImgList.addAll(split(","))
                adapter.setNewData(showImgList)
            }
        }
        // The empty view is shown while the adapter has no items.
        adapter.setEmptyView(layoutInflater.inflate(R.layout.user_imgs_empty, null))
        rv.adapter = adapter
        add_image.setOnClickListener {
            Album.image(this)
                    .multipleChoice()
                    .columnCount(4)
                    .selectCount(9)
                    .onResult(object : Action<ArrayList<AlbumFile>> {
                        override fun onAction(result: ArrayList<AlbumFile>) {
                            // tempList holds only this pick, so only the newly chosen paths are
                            // uploaded and earlier photos are not sent again.
                            val tempList = arrayListOf<String>()
                            for (albumFile in result) {
                                showImgList.add(albumFile.path)
                                tempList.add(albumFile.path)
                            }
                            mPresenter.uploadImages(tempList)
                            adapter.setNewData(showImgList)
                        }
                    }).start()
        }

    }


    /**
     * Offers camera, album and cancel in a bottom dialog. Each button dismisses the dialog, and
     * the first two lead into cutImg.
     */
    private fun showPop() {
        DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(R.layout.dialog_headimg))
                .setOnClickListener(object : OnClickListener {
                    override fun onClick(dialog: DialogPlus, view: View) {
                        when (view.id) {
                            R.id.camera -> {
                                showCamera()
                                dialog.dismiss()
                            }
                            R.id.album -> {
                                showAlbum()
                                dialog.dismiss()
                            }
                            R.id.cancel -> {
                                dialog.dismiss()
                            }
                        }
                    }
                }).setMargin(0, 0, 0, 40).setContentBackgroundResource(R.color.transparent)
                .create()
                .show()
    }

    private fun showCamera() {
        Album.camera(this)
                .image()
                .onResult(object : Action<String> {
                    override fun onAction(result: String) {
                        cutImg(result)
                    }
                }).start()
    }

    private fun showAlbum() {
        Album.image(this)
                .singleChoice()
                .columnCount(4)
                .onResult(object : Action<ArrayList<AlbumFile>> {
                    override fun onAction(result: ArrayList<AlbumFile>) {
                        // Single choice, so the first entry is the only file picked.
                        cutImg(result[0].path)
                    }
                }).start()
    }

    private fun cutImg(path: String) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The file is named from the current time in milliseconds, so each crop gets its own file
        // in the public Pictures folder.
        val cutFile = File(dir, System.currentTimeMillis().toString() + ".jpg")
        val options = UCrop.Options()
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
        options.setHideBottomControls(false)
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.colorPrimary))
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimary))


        val source = Uri.fromFile(File(path))
        //裁剪后存放到什么位置
        val destination = Uri.fromFile(cutFile)
        // The crop is fixed to a 1:1 square. uCrop starts for a result, which comes back to
        // onActivityResult with UCrop.REQUEST_CROP.
        UCrop.of(source, destination)
                .withAspectRatio(1f, 1f)
                .withOptions(options)
                .start(this)
    }

    private fun submit() {
        // A nickname that is empty after trimming stops the submit with a toast, and no request is
        // sent.
        if (TextUtils.isEmpty(et_nickname.text.trim())) {
            ToastUtil.show("昵称不得为空")
            return
        }
        userMap["nickname"] = et_nickname.text.trim().toString()
        userMap["signature"] = et_signature.text.trim().toString()
        userMap["career"] = tv_career.text.trim().toString()


        // When the list is empty image_info is sent empty, which clears the stored images.
        if (remoteImgList.size != 0) {
            val builder = StringBuilder()
            remoteImgList.forEach {
                // Each entry is reduced to its file name and rebuilt as base address plus
                // "type-image/" plus that name. For example, entries ending in "/a.jpg" and
                // "/b.jpg" give ",Ba,Bb", where B is that prefix, and each entry carries a leading
                // comma.
                builder.append(",${Constants.StaticParams.getImgUrl()}" + "type-image/" + it.substring(it.lastIndexOf("/") + 1, it.length))
            }
            // substring(1) drops the first leading comma, leaving "Ba,Bb".
            userMap["image_info"] = builder.toString().substring(1, builder.length)
        } else {
            userMap["image_info"] = ""
        }

        Logger.i(userMap.toString())
        // On success the presenter calls registerSuccess, which closes the screen.
        mPresenter.register(userMap)
    }


    /**
     * Applies the shared picker styling. Callers add their own listener, optional start positions
     * and title, then build and call setPicker.
     */
    fun showPick(listener: OnOptionsSelectListener): OptionsPickerBuilder {
        return OptionsPickerBuilder(this, listener)
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(16)//滚轮文字大小
                .setTitleSize(14)//标题文字大小
                .setSubCalSize(12)//确定和取消文字大小
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setDividerColor(Color.WHITE)//设置分割线的颜色
                .setTextColorCenter(Color.BLACK)//设置选中项文字颜色
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null data intent skips both the crop result and the error handling.
        if (data != null) {
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                val output = UCrop.getOutput(data)
                // The !! calls throw if uCrop returns no output path.
                Glide.with(this).load(output!!.path!!).apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(iv_avatar)
                // userMap keeps the earlier avatar address until uploadSuccess stores the new one.
                mPresenter.uploadUserHead(output.path!!)
            } else if (resultCode == UCrop.RESULT_ERROR) {
                val error = UCrop.getError(data)
                ToastUtil.show("$error")
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


}
