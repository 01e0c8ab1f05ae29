/*
 * Lets the user compose and publish an activity post with a map location, up to nine photos, tags,
 * a validity period, text and an optional voice recording. The choices collect in the shared map,
 * tagList, imgList and recorder fields. Tapping the title bar's right button checks them, then
 * chains presenter calls: image upload, then audio upload if a recording exists, then submit. Each
 * success callback triggers the next step. The image grid keeps a "1" placeholder entry as its add
 * cell, and it is stripped before upload.
 */
package com.quamevex.zhadui.module.invitation

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.ViewHolder
import com.quamevex.zhadui.Constants
import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.Recorder
import com.quamevex.zhadui.module.BaiduMapActivity
import com.quamevex.zhadui.utils.SPUtil
import com.quamevex.zhadui.utils.ToastUtil
import com.quamevex.zhadui.utils.record.AudioRecorderButton
import com.quamevex.zhadui.utils.record.MediaManager
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import kotlinx.android.synthetic.main.activity_new_invitation.*

class NewInvitationActivity : MVPActivity<NewInvitationContact.Presenter>(), NewInvitationContact.View {


    // Last step before submit, called with the recording's upload path. The seconds are truncated
    // to a whole number, so a 12.7 s clip is sent as "12".
    override fun uploadRecSuccess(path: String) {
        //语音上传成功返回语音的服务器地址 (a recording deleted during the upload is left out)
        recorder?.let {
            map.put("audio_second", it.time.toInt().toString())
            map.put("audio", Constants.StaticParams.getImgUrl() + path)
        }
        mPresenter.submit(map)
    }

    private lateinit var outMetrics: DisplayMetrics

    override fun createPresenter(): NewInvitationContact.Presenter = NewInvitationPresent(this)

    // Bounds for the recording bubble width. They are set in initView before initRecord registers
    // onFinish, which reads them.
    private var mMaxItemWidth: Float = 0f
    private var mMinItemWidth: Float = 0f


    override fun layoutContentId() = R.layout.activity_new_invitation
    override fun initView() {
        showPop()
        outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        // On a screen 1080 px wide this gives a maximum of 756 px and a minimum of 162 px.
        mMaxItemWidth = outMetrics.widthPixels * 0.7f
        mMinItemWidth = outMetrics.widthPixels * 0.15f
        titleBar.title = "输入活动内容"
        titleBar.rightText = "发布"
        titleBar.setRightLayoutClickListener {
            // Only onActivityResult puts location into the map, so its absence means no address
            // has been picked yet.
            if (map["location"] == null) {
                ToastUtil.show("请选择活动地址")
                return@setRightLayoutClickListener
            }
            // A list holding only the "1" placeholder means no photo has been chosen.
            if (imgList.size == 1) {
                ToastUtil.show("请至少选择一张图片")
                return@setRightLayoutClickListener
            }
            if (!TextUtils.isEmpty(tv_content.text.trim())) {

                if (tagList.size == 0) {
                    ToastUtil.show("请选择标签")
                    return@setRightLayoutClickListener
                }
                // validity_period is lateinit and is set only when a time cell is tapped, so
                // isInitialized tells whether one was chosen.
                if (!::validity_period.isInitialized) {
                    ToastUtil.show("请选择有效期")
                    return@setRightLayoutClickListener

                }
                map["content"] = tv_content.text.toString()
                map["validity_period"] = validity_period
                // Drops the brackets from the list's string form, so [sport, music] becomes
                // "sport, music".
                map["tag"] = tagList.toString().substring(1, tagList.toString().length - 1)

                //上传图片(去掉无用占位)
                // The placeholder stays in the grid's list, so a failed upload can be tried again.
                mPresenter.uploadImg(imgList.minus("1"))
            } else {
                ToastUtil.show("请输入活动内容")
            }
        }
        initRecord()
        initRv()

        // Clearing recorder makes uploadImgSuccess skip the audio upload and submit directly.
        del.setOnClickListener {
            ll_voice.visibility = View.INVISIBLE
            recorder = null
        }
        ll_address.setOnClickListener {
            // Request code 100 is matched in onActivityResult, which also expects result code 100.
            startActivityForResult(Intent().setClass(this, BaiduMapActivity::class.java), 100)
        }

    }

    // The "1" entry shows the add-image icon, and any other entry is loaded as a local file path.
    // Both are center-cropped.
    private val adapter: BaseQuickAdapter<String, BaseViewHolder> =
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img) {
            override fun convert(helper: BaseViewHolder, item: String) {
                if (item == "1") {
                    Glide.with(this@NewInvitationActivity)
                        .load(R.mipmap.add_image)
                        .apply(RequestOptions.centerCropTransform())
                        .into(helper.getView(R.id.iv))

                } else {
                    Glide.with(this@NewInvitationActivity)
                        .load(item)
                        .apply(RequestOptions.centerCropTransform())
                        .into(helper.getView(R.id.iv))
                }
            }

        }

    // Texts of the selected tags in tap order, toggled by the tag cells' click listener.
    var tagList = ArrayList<String>()

    private fun initRv() {


        // The placeholder is added before the data is bound, so the first cell acts as the add
        // button.
        imgList.add("1")
        rv_img.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        rv_img.adapter = adapter
        adapter.setNewData(imgList)
        // Only position 0 reacts. It opens a multi-select picker capped at nine, with the previous
        // selection pre-checked.
        adapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> Album.image(this)
                    .multipleChoice()
                    .columnCount(4)
                    .selectCount(9)
                    .checkedList(imgCheckedList)
                    .onResult { result ->
                        imgCheckedList = result
                        // The list is rebuilt on every result so deselected photos disappear, and
                        // the placeholder is re-added first.
                        imgList.clear()
                        imgList.add("1")
                        for (albumFile in imgCheckedList) {
                            imgList.add(albumFile.path)
                        }
                        // Ten entries means nine photos plus the placeholder, so the placeholder
                        // is removed and no add cell remains. With eight photos there are nine
                        // entries and it is kept.
                        if (imgList.size == 10) {
                            imgList.removeAt(0)
                        }
                        adapter.setNewData(imgList)
                    }.start()
            }
        }
        // Selection lives in each cell's isSelected state and is mirrored into tagList. The tag
        // texts come from the cached list read through SPUtil.
        val tagAdapter: BaseQuickAdapter<String, BaseViewHolder> =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tag) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    val textView = helper.getView<TextView>(R.id.tv)
                    textView.setBackgroundResource(R.drawable.tag_tag_selector)
                    helper.setText(R.id.tv, item)
                    textView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            textView.isSelected = !textView.isSelected
                            if (textView.isSelected) {
                                tagList.add(textView.text.toString())
                            } else {
                                // remove drops the first matching text, so deselecting a cell
                                // undoes its own earlier add.
                                tagList.remove(textView.text.toString())
                            }
                        }

                    })
                }

            }
        rv_tag.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        rv_tag.adapter = tagAdapter
        tagAdapter.setNewData(SPUtil.getObject(
            null,
            Constants.StaticParams.getCOMMON_INFO_TAG()
        ) as List<String>)
        // Validity options come from another cached list read through SPUtil, and the same list is
        // re-read when a cell is tapped.
        val timeAdapter: BaseQuickAdapter<String, BaseViewHolder> =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_time) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    val textView = helper.getView<TextView>(R.id.tv)
                    textView.setBackgroundResource(R.drawable.tag_tag_selector)
                    helper.setText(R.id.tv, item)

                }

            }
        rv_time.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
        rv_time.adapter = timeAdapter
        // Single choice: every child at the adapter's indices is deselected before the tapped one
        // is selected. validity_period then takes the entry at the same position.
        timeAdapter.setOnItemClickListener { adapter, _, position ->
            adapter.data.forEachIndexed { index, _ -> rv_time[index].isSelected = false }
            rv_time[position].isSelected = true
            validity_period = (SPUtil.getObject(
                null,
                Constants.StaticParams.getCOMMON_INFO_TIME()
            ) as List<String>)[position]
        }
        timeAdapter.setNewData(SPUtil.getObject(
            null,
            Constants.StaticParams.getCOMMON_INFO_TIME()
        ) as List<String>)
//录音播放
        ll_voice.visibility = View.INVISIBLE

        // Starts the frame animation and plays the recorder's file. On completion the background
        // is replaced by the static v_anim3 frame.
        ll_voice.setOnClickListener {
            recorder_anima.setBackgroundResource(R.drawable.play_record_anima)
            (recorder_anima.background as AnimationDrawable).start()
            MediaManager.playSound(recorder?.filePath, MediaPlayer.OnCompletionListener { recorder_anima.setBackgroundResource(R.mipmap.v_anim3) })
        }
    }

    //图片选择结果
    private var imgCheckedList: ArrayList<AlbumFile> = ArrayList()
    //已选图片路径集合(首项为添加占位)
    var imgList = ArrayList<String>()

    //地址、时间、标签、内容、图片
    private var map = HashMap<String, Any>()
    private fun initRecord() {
        val button = findViewById<AudioRecorderButton>(R.id.recorder_button)
        button.setOnAudioFinishRecorderListener(object :
            AudioRecorderButton.AudioFinishRecorderListener {
            override fun onFinish(seconds: Float, filePath: String?) {
                // Replaces any earlier recording, so only the latest one is uploaded.
                recorder = Recorder(seconds, filePath)
                ll_voice.visibility = View.VISIBLE

                val lp_length = recorder_length.layoutParams
                // The width grows by one thirtieth of the maximum per second on top of the
                // minimum. With 162 and 756 px, a 10 s clip gives 162 + 25.2 × 10 = 414 px, while
                // 30 s gives 918 px and is capped to 756.
                lp_length.width =
                    (mMinItemWidth + mMaxItemWidth / 30f * recorder!!.time).toInt()

                if (lp_length.width > mMaxItemWidth) {
                    lp_length.width = mMaxItemWidth.toInt()
                }
                recorder_length.layoutParams = lp_length
                // Shown as whole seconds, truncated.
                recorder_time.text = "${recorder!!.time.toInt()}″"
            }
        })
    }

    var recorder: Recorder? = null
    lateinit var validity_period: String
    // Final callback of the publish chain, which closes the screen.
    override fun submitSuccess() {
        ToastUtil.show("发布成功")
        finish()
    }

    // Middle step: stores the returned image path, then uploads the recording if one exists or
    // submits directly.
    override fun uploadImgSuccess(path: String) {
        map.put("image", path)
        //图片上传成功后上传语音
        if (recorder != null) {
            mPresenter.uploadRec(recorder!!.filePath)
        } else {
            mPresenter.submit(map)
        }
    }

    // Playback is paused and resumed with the screen and released in onDestroy.
    override fun onPause() {
        super.onPause()
        MediaManager.pause()
    }

    override fun onResume() {
        super.onResume()
        MediaManager.resume()
    }
    // Rule dialog shown when the view is set up. It cannot be cancelled, so only the btn view
    // dismisses it.
    private fun showPop() {
        DialogPlus.newDialog(this)
            .setBackgroundColorResId(R.color.transparent)
            .setContentHolder(ViewHolder(R.layout.dialog_rule))
            .setOnClickListener(object :OnClickListener{
                override fun onClick(dialog:DialogPlus, view: View?) {
                    when (view!!.id) {
                        R.id.btn -> dialog.dismiss()
                    }
                }

            }).setCancelable(false)
            .setGravity(Gravity.CENTER)
            .create().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        MediaManager.release()
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both codes must be 100. Any other result, or a missing intent, leaves the map unchanged,
        // and publishing stays blocked on location.
        if (requestCode == 100 && resultCode == 100 && data != null) {
            tv_address.text = data.getStringExtra("address")
            map["location"] = data.getStringExtra("address")
            map["longitude"] = data.getStringExtra("longitude")
            map["latitude"] = data.getStringExtra("latitude")
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
