/*
 * Shows a user's profile: each time the screen resumes it asks the presenter for the user named by
 * the "id" extra, and getDataSuccess rebuilds every view from the returned UserDetail in initData.
 * The layout splits on whether the loaded user is the logged-in one: the own profile gets a
 * settings dialog with edit and logout plus an auth popup, while other profiles get follow and
 * chat buttons. The presenter reports back through followSuccess, which flips the local follow
 * flag, and delSuccess, which restarts the screen. The card pager's media is stopped through
 * CardPagerAdapter.stopMp on page scrolls and on destroy.
 */
package com.quamevex.zhadui.module.user

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orhanobut.dialogplus.DialogPlus
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.adapter.CardPagerAdapter
import com.quamevex.zhadui.data.bean.UserDetail
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.module.PhViewActivity
import com.quamevex.zhadui.module.im.ChatActivity
import com.quamevex.zhadui.module.invitation.NewInvitationActivity
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil
import com.quamevex.zhadui.widget.ShadowTransformer
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_userinfo.*
import org.jetbrains.anko.alert

class UserInfoActivity : MVPActivity<UserInfoContact.Presenter>(), UserInfoContact.View {
    /**
     * Rather than removing the card locally, this finishes and relaunches the screen with the same
     * "id" extra, so the new instance loads fresh data in its onResume.
     */
    override fun delSuccess() {
        finish()
        startActivity(
            Intent()
                .putExtra("id", intent.getStringExtra("id"))
                .setClass(this, UserInfoActivity::class.java)
        )
    }

    override fun followSuccess() {
        // The flag is flipped locally only after the presenter reports success, without
        // refetching; it must be non-null here. For example, false becomes true and the button
        // then reads 已关注.
        userDetail.user_dict.follow_flag = !userDetail.user_dict.follow_flag!!
        if (userDetail.user_dict.follow_flag!!) {
            btn_follow.text = "已关注"
        } else {
            btn_follow.text = "+关注"
        }

    }

    /**
     * Called after every onResume fetch, so initData runs many times and each run reassigns the
     * click listeners, replacing the earlier ones.
     */
    override fun getDataSuccess(userDetail: UserDetail) {
        this.userDetail = userDetail
        initData()
    }

    /**
     * Set only by getDataSuccess; the click listeners read this field when clicked, so they act on
     * the most recently loaded data.
     */
    private lateinit var userDetail: UserDetail
    private fun initData() {
        iv_setting.setOnClickListener {
            // A new dialog is built on each tap of the settings icon.
            val dialog = DialogPlus.newDialog(this)
            dialog.setContentHolder(com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_setting))
            dialog.setOnClickListener { holder, view ->
                when (view.id) {
                    R.id.edit -> {
                        holder.dismiss()
                        startActivity(
                            Intent()
                                .putExtra("userInfo", userDetail.user_dict)
                                .setClass(
                                    this,
                                    EditUserInfoActivity::class.java
                                )
                        )
                    }
                    R.id.logout -> {
                        alert("是否确认退出") {
                            positiveButton("确定") {
                                // Clear the local user, close all screens and log out of IM
                                ZDApplication.instance.userInfo = UserInfo()
                                ActivityManager.popAll()
                                TIMManager.getInstance().logout(object : TIMCallBack {
                                    override fun onSuccess() {

                                    }

                                    override fun onError(code: Int, desc: String?) {

                                    }

                                })

                            }
                            negativeButton("取消") {

                            }
                        }.show()
                    }
                    else -> {
                    }
                }
            }
            dialog.setGravity(Gravity.CENTER)
            dialog.setContentBackgroundResource(R.color.transparent)
            dialog.create().show()
        }
        // Only the exact value 是 counts as authenticated; any other value hides the icon and
        // leaves tv_auth's text as it was.
        if (userDetail.user_dict.auth == "是") {
            iv_auth.visibility = View.VISIBLE
            tv_auth.text = "已认证"
        } else {
            iv_auth.visibility = View.GONE
        }

        // Comparing the loaded user with the logged-in user decides which controls show and
        // whether the card adapter is built with true or false.
        if (userDetail.user_dict.user_id == ZDApplication.instance.userInfo.user_id) {
            isSelf = true
            ll_chat.visibility = View.GONE
            ll_auth.setOnClickListener {
                showPop()
            }
            btn_follow.visibility = View.GONE
            iv_setting.visibility = View.VISIBLE
            mCardAdapter = CardPagerAdapter(this, true)

        } else {
            mCardAdapter = CardPagerAdapter(this, false)
            iv_setting.visibility = View.GONE
            btn_follow.visibility = View.VISIBLE
            // Only an explicit false shows +关注, so a null flag displays as already followed.
            if (userDetail.user_dict.follow_flag == false) {
                btn_follow.text = "+关注"
            } else {
                btn_follow.text = "已关注"
            }
            btn_follow.setOnClickListener {

                val params = HashMap<String, Any>()
                params.put("user_id", userDetail.user_dict.user_id!!)
                // api_type 0 asks to unfollow when shown as followed (a null flag too), and 1 asks
                // to follow.
                params["api_type"] = if (userDetail.user_dict.follow_flag != false) 0 else 1
                mPresenter.follow(params)
            }
            ll_auth.visibility = View.GONE
            ll_chat.setOnClickListener {
                // Chat is refused only when the flag is exactly false; a null flag lets the chat
                // open.
                if (userDetail.user_dict.follow_flag == false) {
                    ToastUtil.show("请先关注才能私聊")
                } else {
                    val chatInfo = ChatInfo()
                    chatInfo.type = TIMConversationType.C2C
                    chatInfo.id = userDetail.user_dict.user_id
                    chatInfo.chatName = userDetail.user_dict.nickname
                    startActivity(
                        Intent()
                            .putExtra("chatInfo", chatInfo)
                            .setClass(this, ChatActivity::class.java)
                    )
                }
            }
        }
        // The avatar is center-cropped, then cut to a circle.
        Glide.with(this)
            .load(userDetail.user_dict.avatar)
            .apply(RequestOptions.centerCropTransform())
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(iv_avatar)
        iv_avatar.setOnClickListener {
            // The viewer receives a one-item list, so the avatar URL must be non-null when tapped.
            startActivity(
                Intent()
                    .putStringArrayListExtra(
                        "urlList",
                        arrayListOf(userDetail.user_dict.avatar!!)
                    )
                    .setClass(this, PhViewActivity::class.java)
            )
        }
        tv_name.text = userDetail.user_dict.nickname
        // Any sex value other than 男 or 女 leaves the name with no icon.
        if (userDetail.user_dict.sex == "男") {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.icon_man), null)
            tv_name.compoundDrawablePadding = 10
        } else if (userDetail.user_dict.sex == "女") {
            tv_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getDrawable(R.mipmap.icon_woman), null)
            tv_name.compoundDrawablePadding = 10
        }
        tv_signature.text = userDetail.user_dict.signature
        btn_follows.text = "关注${userDetail.user_dict.follow_count}"
        btn_followers.text = "粉丝${userDetail.user_dict.fans_count}"
        // Both list buttons pass the "id" extra this screen was opened with, not
        // user_dict.user_id; type "0" opens follows and "1" opens followers.
        btn_follows.setOnClickListener {
            startActivity(
                Intent()
                    .putExtra("type", "0")
                    .putExtra("user_id", intent.getStringExtra("id"))
                    .setClass(this, FollowsActivity::class.java)
            )
        }
        btn_followers.setOnClickListener {
            startActivity(
                Intent()
                    .putExtra("type", "1")
                    .putExtra("user_id", intent.getStringExtra("id"))
                    .setClass(this, FollowsActivity::class.java)
            )
        }
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv.adapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_userpage_img) {
                override fun convert(helper: BaseViewHolder, item: String) {
                    helper.getView<ImageView>(R.id.iv).setOnClickListener {
                        // The URL list is rebuilt from image_info on each tap. The index comes
                        // from indexOf, so with duplicate URLs such as "a,b,a", tapping the third
                        // image opens at index 0.
                        val list = userDetail.user_dict.image_info!!.split(",")
                        val arrayList = if (list.size == 1) arrayListOf(list[0]) else list
                        startActivity(
                            Intent()
                                .putStringArrayListExtra("urlList", arrayList as ArrayList<String>)
                                .putExtra("index", userDetail.user_dict.image_info!!.split(",").indexOf(item))
                                .setClass(this@UserInfoActivity, PhViewActivity::class.java)
                        )
                    }

                    Glide.with(this@UserInfoActivity)
                        .load(item)
                        .apply(RequestOptions.centerCropTransform())
                        .into(helper.getView<ImageView>(R.id.iv))
                }
            }.apply {
                // Null or empty image_info leaves the strip without data; "a,b" yields two
                // thumbnails in that order.
                if (userDetail.user_dict.image_info != null && userDetail.user_dict.image_info != "") {
                    this.setNewData(userDetail.user_dict.image_info!!.split(","))
                }
            }

        // Clearing first keeps repeated loads on resume from stacking duplicate cards.
        mCardAdapter.clear()
        userDetail.activity_list?.let { mCardAdapter.addAll(it) }
        mCardAdapter.setOnDel(object : CardPagerAdapter.OnDel {
            override fun del(id: String) {
                mPresenter.del(id)
            }

        })

        vp.adapter = mCardAdapter
        // The transformer gets the pager, the adapter and this activity.
        vp.setPageTransformer(false, ShadowTransformer(vp, mCardAdapter, this))
        // Up to three pages on each side of the current one are kept alive.
        vp.offscreenPageLimit = 3
        vp.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Fires repeatedly while a swipe moves, each time telling the adapter to stop
                // media at the current left-hand position.
                mCardAdapter.stopMp(position)
            }

            override fun onPageSelected(position: Int) {
            }

        })
        // activity_list must be non-null here, since it is asserted. An empty list swaps the pager
        // for the empty state, which links to creating an invitation; a later load with cards
        // swaps them back.
        if (userDetail.activity_list!!.size == 0) {
            vp.visibility = View.GONE
            ll_empty.visibility = View.VISIBLE
            btn_go.setOnClickListener {
                startActivity(Intent(this, NewInvitationActivity::class.java))
            }
        } else {
            vp.visibility = View.VISIBLE
            ll_empty.visibility = View.GONE
        }
        tv_city.text = "城市：${userDetail.user_dict.city}"
        tv_age.text = "年龄：${userDetail.user_dict.age}"
        // Career and constellation are set only when present, so a null leaves the previous or
        // layout text in place.
        userDetail.user_dict.career?.let {
            tv_career.text = "职业：" + it
        }
        userDetail.user_dict.constellation?.let {
            tv_constellation.text = "星座：" + it
        }

    }

    /**
     * Opened from the auth row on the user's own profile; shows the auth layout centered on a
     * transparent background.
     */
    private fun showPop() {
        val dialog = DialogPlus.newDialog(this)
        dialog.setBackgroundColorResId(R.color.transparent)
        dialog.setContentHolder(com.orhanobut.dialogplus.ViewHolder(R.layout.dialog_auth))
            .setGravity(Gravity.CENTER)
            .create().show()
    }

    override fun createPresenter(): UserInfoContact.Presenter {
        return UserInfoPresent(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root view is set not to fit system windows once the base class has set up the
        // screen.
        main.fitsSystemWindows = false
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreate refreshes the page after returning from editing,
        // creating an invitation or a chat.
        mPresenter.getData(intent.getStringExtra("id"))
    }

    private lateinit var mCardAdapter: CardPagerAdapter

    override fun onDestroy() {
        super.onDestroy()
        // mCardAdapter is only assigned once data first arrives, so a screen closed before that
        // would throw on access without this check.
        if (this::mCardAdapter.isInitialized) {
            mCardAdapter.stopMp(vp.currentItem)
        }
    }

    override fun initView() {
        // The base title bar is hidden; this layout's own back button closes the screen instead.
        titleBar.visibility = View.GONE
        back.setOnClickListener {
            finish()
        }
    }

    override fun layoutContentId() = R.layout.activity_userinfo
    private var isSelf = false
}
