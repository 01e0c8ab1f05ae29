/*
 * Shows the detail page of one invitation and handles the viewer's actions on it: playing its
 * voice note, joining, liking, following the publisher, reporting and commenting. onResume asks
 * the presenter for the invitation whose id is in the "id" intent extra, and the presenter calls
 * back getDataSuccess, which stores invitationBean and has initData bind every view. Each user
 * action goes to the presenter, and only its success callback changes local state: like and follow
 * flip their flags, join opens a chat, and a sent comment refreshes the comment list. The click
 * handlers read invitationBean, so they rely on getDataSuccess having run first.
 */
package com.quamevex.zhadui.module.invitation

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ldoublem.thumbUplib.ThumbUpView
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.CommentBean
import com.quamevex.zhadui.data.bean.InvitationBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.module.BaiduMapActivity
import com.quamevex.zhadui.module.PhViewActivity
import com.quamevex.zhadui.module.im.ChatActivity
import com.quamevex.zhadui.module.user.UserInfoActivity
import com.quamevex.zhadui.utils.ToastUtil
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_invitation.*

class InvitationActivity : MVPActivity<InvitationContact.Presenter>(), InvitationContact.View {
    // Set in initView to 70% of the screen width and used by initData as the upper bound for the
    // voice bar's width.
    private var mMaxItemWidth: Float = 0f
    // Set to 15% of the screen width; this is the voice bar's width before any length is added for
    // the clip's seconds.
    private var mMinItemWidth: Float = 0f
    private lateinit var outMetrics: DisplayMetrics
    // Is assigned only when the invitation has audio, so every use outside initData first checks
    // isInitialized.
    lateinit var mp: MediaPlayer

    // Assigned by getDataSuccess; likeSuccess and followSuccess flip its like_flag and follow_flag
    // in place.
    lateinit var invitationBean: InvitationBean
    // Points at the input of the comments dialog built most recently, because getCommentsSuccess
    // builds a new dialog on each call.
    lateinit var etComment: EditText
    private lateinit var dialog: DialogPlus
    // Replaced on each getCommentsSuccess; sendCommentSuccess pushes the server's refreshed list
    // into it.
    private lateinit var commentAdapter: BaseQuickAdapter<CommentBean, BaseViewHolder>

    override fun createPresenter(): InvitationContact.Presenter {
        return InvitationPresent(this)
    }

    override fun reportSafeSuccess() {
        ToastUtil.show("举报成功，感谢您的监督")
    }

    // Replaces the whole list with the one the server returned, then clears the input and calls
    // immShow with false on it.
    override fun sendCommentSuccess(list: List<CommentBean>) {
        commentAdapter.setNewData(list)
        etComment.setText("")
        etComment.clearFocus()
        immShow(false, etComment)
    }

    override fun getCommentsSuccess(list: List<CommentBean>?) {
        // Captured by the row click listeners and by the send handler of this dialog only; it
        // stays empty until a comment row is tapped, and it is not reset after a send, so later
        // sends in the same dialog keep replying to that comment.
        var replyCommentId = ""
        val view = layoutInflater.inflate(R.layout.dialog_comments, null)
        etComment = view.findViewById(R.id.et_comment)
        val rvComments = view.findViewById<RecyclerView>(R.id.rv_comments)
        rvComments.layoutManager = LinearLayoutManager(this@InvitationActivity, RecyclerView.VERTICAL, false)

        commentAdapter = object : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_comments) {
            override fun convert(helper: BaseViewHolder, item: CommentBean) {
                // The badge shows only when auth is exactly "是"; any other value, null included,
                // hides it.
                if (item.auth == "是") helper.getView<ImageView>(R.id.iv_auth).visibility = View.VISIBLE else helper.getView<ImageView>(R.id.iv_auth).visibility = View.GONE
                helper.getView<LinearLayout>(R.id.ll).setOnClickListener {
                    etComment.isFocusableInTouchMode = true
                    etComment.requestFocus()
                    (findViewById<TextView>(R.id.tv_reply)).text = "回复 ${item.publisher} : "
                    replyCommentId = item.comment_id
                }

                Glide.with(this@InvitationActivity)
                        .load(item.avatar)
                        .apply(RequestOptions.centerCropTransform())
                        .apply(bitmapTransform(CircleCrop()))
                        .into(helper.getView(R.id.iv_avatar))
                helper.setText(R.id.tv_comments, item.comment)
                        .setText(R.id.tv_time, item.create_time)
                        .setText(R.id.tv_name, item.publisher)
                val tvName = helper.getView<TextView>(R.id.tv_name)
                // Values other than "男" and "女" leave the name's drawable as it was.
                if (item.sex == "男") {
                    val drawable = this@InvitationActivity.getDrawable(R.mipmap.icon_man)
                    tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                    tvName.compoundDrawablePadding = 10
                } else if (item.sex == "女") {
                    val drawable = this@InvitationActivity.getDrawable(R.mipmap.icon_woman)
                    tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                    tvName.compoundDrawablePadding = 10
                }
                // Each comment row gets its own nested list, filled from that comment's reply_list
                // with a fresh adapter on every bind.
                val rvReply = helper.getView<RecyclerView>(R.id.rv_reply)
                rvReply.layoutManager = LinearLayoutManager(this@InvitationActivity, RecyclerView.VERTICAL, false)
                val replyAdapter = object : BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.item_reply) {
                    override fun convert(helper: BaseViewHolder, item: CommentBean) {
                        // Binds a reply the same way a top-level comment is bound, but a reply row
                        // has no click handler, so it cannot become a reply target.
                        if (item.auth == "是") helper.getView<ImageView>(R.id.iv_auth).visibility = View.VISIBLE else helper.getView<ImageView>(R.id.iv_auth).visibility = View.GONE
                        Glide.with(this@InvitationActivity)
                                .load(item.avatar)
                                .apply(RequestOptions.centerCropTransform())
                                .apply(bitmapTransform(CircleCrop()))
                                .into(helper.getView(R.id.iv_avatar))
                        helper.setText(R.id.tv_comments, item.comment)
                                .setText(R.id.tv_time, item.create_time)
                                .setText(R.id.tv_name, item.publisher)
                        val tvName = helper.getView<TextView>(R.id.tv_name)
                        if (item.sex == "男") {
                            val drawable = this@InvitationActivity.getDrawable(R.mipmap.icon_man)
                            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                            tvName.compoundDrawablePadding = 10
                        } else if (item.sex == "女") {
                            val drawable = this@InvitationActivity.getDrawable(R.mipmap.icon_woman)
                            tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                            tvName.compoundDrawablePadding = 10
                        }
                    }
                }
                rvReply.adapter = replyAdapter
                replyAdapter.setNewData(item.reply_list)
            }
        }
        // Both the adapter and the empty view are set before the dialog opens, so a null or empty
        // list shows the comment_empty_view layout.
        rvComments.adapter = commentAdapter
        commentAdapter.setNewData(list)
        commentAdapter.setEmptyView(layoutInflater.inflate(R.layout.comment_empty_view, null))
        // The listener handles only btn_send; the 150 top margin keeps the dialog below the top of
        // the screen.
        dialog = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(view))
                .setOnClickListener { dialog, view ->
                    when (view.id) {
                        R.id.btn_send -> {
                            val et = dialog.findViewById(R.id.et_comment) as EditText
                            // An empty input only shows a toast; the dialog stays open and nothing
                            // is sent.
                            if (TextUtils.isEmpty(et.text)) {
                                ToastUtil.show("请输入评论！")
                                return@setOnClickListener
                            }
                            val params = HashMap<String, Any>()
                            params["activity_id"] = invitationBean.activity_id
                            params["comment"] = et.text.toString()
                            // reply_comment_id is added only after a row was tapped; without it
                            // the request posts a top-level comment.
                            if(replyCommentId!="")params["reply_comment_id"] = replyCommentId
                            mPresenter.sendComment(params)
                        }
                    }
                }
                .setMargin(0, 150, 0, 0)
                .setContentBackgroundResource(R.color.transparent)
                .create()
        dialog.show()
    }

    override fun followSuccess() {
        // Flips the flag instead of reading a value from the server, so it assumes the request
        // changed the state the tap asked for, then updates the label to match.
        invitationBean.follow_flag = !invitationBean.follow_flag
        if (invitationBean.follow_flag) findViewById<TextView>(R.id.tv_follow).text = "已关注" else findViewById<TextView>(R.id.tv_follow).text = "关注"
    }

    override fun likeSuccess() {
        // Only the flag changes here, and the next tap on tpv reads it to choose api_type.
        invitationBean.like_flag = !invitationBean.like_flag
    }

    override fun joinSuccess() {
        ToastUtil.show("加入成功，和发布者聊聊吧")
        // A successful join goes straight to a one-to-one chat with the publisher.
        goChat()
    }


    private fun goChat() {
        // The chat is a C2C conversation keyed by the publisher's user_id and titled with the
        // publisher's name.
        val chatInfo = ChatInfo()
        chatInfo.type = TIMConversationType.C2C
        chatInfo.id = invitationBean.user_id
        chatInfo.chatName = invitationBean.publisher
        startActivity(Intent().putExtra("chatInfo", chatInfo).setClass(this, ChatActivity::class.java))
    }

    override fun getDataSuccess(invitation: InvitationBean) {
        this.invitationBean = invitation
        initData()
    }

    override fun layoutContentId(): Int {
        return R.layout.activity_invitation
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so that it overrides the fitsSystemWindows value already set
        // on the root view.
        main.fitsSystemWindows = false
    }

    override fun initView() {
        // The layout supplies its own back and report buttons, so the base title bar is hidden.
        titleBar.visibility = View.GONE
        back.setOnClickListener {
            finish()
        }
        safe.setOnClickListener {
            showDialog()
        }
        outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        // For example, a screen 1080 px wide gives mMaxItemWidth 756 and mMinItemWidth 162.
        mMaxItemWidth = outMetrics.widthPixels * 0.7f
        mMinItemWidth = outMetrics.widthPixels * 0.15f
        tpv.setUnLikeType(ThumbUpView.LikeType.broken)
        tpv.setBgColor(Color.rgb(173, 173, 173))
        tpv.setFillColor(Color.rgb(245, 42, 52))
        // Sends api_type -1 when the invitation is currently liked and 1 when it is not, so the
        // request undoes or applies the like.
        tpv.setOnThumbUp { like ->
            val params = HashMap<String, Any>()
            params["activity_id"] = invitationBean.activity_id
            if (invitationBean.like_flag) params["api_type"] = -1 else params["api_type"] = 1
            mPresenter.like(params)
        }
    }

    // Builds a new report dialog on each call; the three checked views behave as a single choice
    // group.
    private fun showDialog() {
        val dialog = DialogPlus.newDialog(this)
                .setContentHolder(ViewHolder(R.layout.dialog_safe))
                .setOnClickListener { dialog, view ->
                    when (view.id) {
                        R.id.ct1, R.id.ct2, R.id.ct3 -> {
                            (dialog.findViewById(R.id.ct1) as CheckedTextView).isChecked = false
                            (dialog.findViewById(R.id.ct2) as CheckedTextView).isChecked = false
                            (dialog.findViewById(R.id.ct3) as CheckedTextView).isChecked = false
                            (view as CheckedTextView).isChecked = true
                        }
                        R.id.btn -> {
                            val et = dialog.findViewById(R.id.et) as EditText
                            // The reason text is checked before the type, so an empty reason is
                            // refused even when a type is chosen.
                            if (TextUtils.isEmpty(et.text.toString())) {
                                ToastUtil.show("请输入举报原因")
                                return@setOnClickListener
                            }
                            if ((dialog.findViewById(R.id.ct1) as CheckedTextView).isChecked) {
                                // Report types are sent as the strings "1", "2" and "3" for ct1,
                                // ct2 and ct3; the dialog closes only after a report is sent.
                                mPresenter.reportSafe(invitationBean.activity_id, "1", (dialog.findViewById(R.id.et) as EditText).text.toString())
                                dialog.dismiss()
                            } else if ((dialog.findViewById(R.id.ct2) as CheckedTextView).isChecked) {
                                mPresenter.reportSafe(invitationBean.activity_id, "2", (dialog.findViewById(R.id.et) as EditText).text.toString())
                                dialog.dismiss()
                            } else if ((dialog.findViewById(R.id.ct3) as CheckedTextView).isChecked) {
                                mPresenter.reportSafe(invitationBean.activity_id, "3", (dialog.findViewById(R.id.et) as EditText).text.toString())
                                dialog.dismiss()
                            } else {
                                ToastUtil.show("请选择一种举报类型")
                            }
                        }
                    }
                }
                .setGravity(Gravity.CENTER)
                .create()
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the invitation every time the screen comes back, so getDataSuccess and initData
        // can run many times on the same views.
        mPresenter.getData(intent.getStringExtra("id"))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops and releases whichever player initData created last, if any.
        if (this::mp.isInitialized) {
            mp.stop()
            mp.release()
        }
    }

    private fun initData() {
        // An empty string and null both hide the voice row.
        if (invitationBean.audio != "") {
            if (invitationBean.audio != null) {
                ll_voice.visibility = View.VISIBLE
                // Each reload releases the previous player, creates a new one and reassigns mp; the
                // player held at destroy time is stopped and released there.
                if (this::mp.isInitialized) {
                    // Releases the player from an earlier load before a new one replaces it.
                    mp.release()
                }
                mp = MediaPlayer.create(this, Uri.parse(invitationBean.audio))
                mp.setOnCompletionListener {
                    // Puts back the still image when playback finishes.
                    recorder_anima.setBackgroundResource(R.mipmap.v_anim3)
                }
                ll_voice.setOnClickListener {
                    //是否在播放
                    if (this::mp.isInitialized && mp.isPlaying) {
                        mp.pause()
                        //更改播放按钮
                        recorder_anima.setBackgroundResource(R.mipmap.v_anim3)
                    } else {
                        recorder_anima.setBackgroundResource(R.drawable.play_record_anima)
                        //开始播放
                        val animationDrawable = recorder_anima.background as AnimationDrawable
                        animationDrawable.start()
                        mp.start()
                    }
                }
                val params = recorder_length.layoutParams
                // The bar grows by mMaxItemWidth/30 per second of audio; on a 1080 px screen, 10 s
                // gives 162 + 25.2 × 10 = 414 px. audio_second must be a non-null integer string
                // whenever audio is set.
                params.width = (mMinItemWidth + mMaxItemWidth / 30f * Integer.parseInt(invitationBean.audio_second!!)).toInt()
                // Caps long clips: 30 s on that screen gives 918 px, which is cut to 756.
                if (params.width > mMaxItemWidth) {
                    params.width = mMaxItemWidth.toInt()
                }
                recorder_length.layoutParams = params
                recorder_time.text = invitationBean.audio_second + "″"
            } else {
                ll_voice.visibility = View.GONE
            }
        } else ll_voice.visibility = View.GONE
        // A user who has already joined gets a toast in place of another join request.
        if (invitationBean.join_flag) {
            btn_go.text = "已联系"
            btn_go.setOnClickListener {
                ToastUtil.show("您已在此活动中")
            }
        } else {
            btn_go.setOnClickListener {
                mPresenter.join(invitationBean.activity_id)
            }
        }
        if (invitationBean.like_flag) {
            // The like state is applied only when the flag is set; otherwise tpv keeps whatever
            // state it already shows.
            tpv.setLike()
        }
        //自己的帖子不显示关注按钮
        if (invitationBean.user_id == ZDApplication.instance.userInfo.user_id) {
            tv_follow.visibility = View.GONE
        }
        // The label always matches follow_flag, even when the button is hidden.
        if (invitationBean.follow_flag) findViewById<TextView>(R.id.tv_follow).text = "已关注" else findViewById<TextView>(R.id.tv_follow).text = "关注"
        findViewById<TextView>(R.id.tv_follow).setOnClickListener {
            val params = HashMap<String, Any>()
            params["user_id"] = invitationBean.user_id
            // Follow uses api_type 0 to unfollow and 1 to follow, unlike the -1/1 pair used for
            // likes.
            if (invitationBean.follow_flag) params["api_type"] = 0 else params["api_type"] = 1
            mPresenter.follow(params)
        }
        tv_create_time.text = invitationBean.create_time
        tv_publisher.text = invitationBean.publisher
        if (invitationBean.sex == "男") {
            val drawable = this.getDrawable(R.mipmap.icon_man)
            findViewById<TextView>(R.id.tv_publisher).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            findViewById<TextView>(R.id.tv_publisher).compoundDrawablePadding = 10
        } else if (invitationBean.sex == "女") {
            val drawable = this.getDrawable(R.mipmap.icon_woman)
            findViewById<TextView>(R.id.tv_publisher).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            findViewById<TextView>(R.id.tv_publisher).compoundDrawablePadding = 10
        }
        tv_content.text = invitationBean.content
        tv_address.text = invitationBean.location
        ll_address.setOnClickListener {
            // Hands the invitation's coordinates to the map screen as "longitude" and "latitude"
            // extras.
            startActivity(Intent().putExtra("longitude",invitationBean.longitude).putExtra("latitude",invitationBean.latitude).setClass(this, BaiduMapActivity::class.java))
        }
        Glide.with(this)
                .load(invitationBean.avatar)
                .apply(RequestOptions.centerCropTransform())
                .apply(bitmapTransform(CircleCrop()))
                .into(iv_avatar)
        if (invitationBean.auth == "是") iv_auth.visibility = View.VISIBLE else iv_auth.visibility = View.GONE
        iv_avatar.setOnClickListener {
            startActivity(Intent().putExtra("id", invitationBean.user_id).setClass(this, UserInfoActivity::class.java))
        }
        // Every banner image opens the photo viewer over the full image_list, starting at that
        // image's index in the list.
        banner.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                imageView.setOnClickListener {
                    // image_list must be an ArrayList at runtime for this cast to succeed.
                    startActivity(Intent().putStringArrayListExtra("urlList", invitationBean.image_list as java.util.ArrayList<String>).putExtra("index", invitationBean.image_list.indexOf(path)).setClass(this@InvitationActivity, PhViewActivity::class.java))
                }
                Glide.with(context).load(path).into(imageView)
            }
        })
        banner.setImages(invitationBean.image_list)
        banner.start()
        // Tags are one comma-separated string; an empty tag string still gives one item, so one
        // empty tag view is added.
        val split = invitationBean.tag.split(",")
        // Clearing first stops tags from piling up when onResume reloads the data.
        ll_tag.removeAllViews()
        split.forEach {
            val view = layoutInflater.inflate(R.layout.item_tag_invitation, null)
            view.findViewById<TextView>(R.id.tv).text = it
            ll_tag.addView(view)
        }
        // Shows the joined users' avatars seven to a row; tapping one opens that user's profile.
        rv_head.layoutManager = GridLayoutManager(this, 7)
        val headAdapter = object : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_head_img) {
            override fun convert(helper: BaseViewHolder, item: UserInfo) {
                helper.getView<ImageView>(R.id.iv_head).setOnClickListener {
                    startActivity(Intent().putExtra("id",item.user_id).setClass(this@InvitationActivity, UserInfoActivity::class.java))
                }
                if(item.auth=="是"){
                    helper.getView<ImageView>(R.id.iv_auth).visibility=View.VISIBLE
                }else{
                    helper.getView<ImageView>(R.id.iv_auth).visibility=View.GONE
                }
                Glide.with(this@InvitationActivity)
                        .load(item.avatar)
                        .apply(RequestOptions.centerCropTransform())
                        .apply(bitmapTransform(CircleCrop()))
                        .into(helper.getView<ImageView>(R.id.iv_head))
            }
        }
        rv_head.adapter = headAdapter
        headAdapter.setNewData(invitationBean.join_user_list)
        // The count shown comes from comment_count in the loaded invitation and is not updated
        // after a new comment is sent.
        showComments.text = "全部评论(${invitationBean.comment_count})"
        showComments.setOnClickListener {
            // Asks the presenter for the comments; the dialog itself is built in
            // getCommentsSuccess once they arrive.
            mPresenter.getComments(invitationBean.activity_id)
        }
    }
}
