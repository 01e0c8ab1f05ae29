/*
 * Shows a vertical list of users returned by the presenter. Each row has an avatar, nickname, sex
 * icon and badge, and for type "0" it also has a line about an activity the user created. initView
 * reads the "type" extra and attaches the adapter. onResume then asks the presenter for data using
 * that type and the "user_id" extra, and getDataSuccess hands the result to the adapter. Tapping a
 * row opens either the user's detail screen or the invitation screen.
 */
package com.quamevex.zhadui.module.user

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quamevex.zhadui.R
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.module.invitation.InvitationActivity

import kotlinx.android.synthetic.main.activity_follows.*

class FollowsActivity : MVPActivity<FollowsContact.Presenter>(), FollowsContact.View {

    // Set only in initView from the "type" extra, and read by onResume and by every row binding.
    // Reading it before initView runs throws UninitializedPropertyAccessException.
    lateinit var type: String
    override fun createPresenter(): FollowsContact.Presenter {
        return FollowsPresenter(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a detail screen reloads the list. The
        // "user_id" extra may be null and is passed on as-is.
        mPresenter.getData(type, intent.getStringExtra("user_id"))
    }

    override fun getDataSuccess(list: MutableList<UserInfo>) {
        // setNewData replaces the whole list rather than appending to it.
        adapter.setNewData(list)
    }

    // Built when the activity is constructed. Its convert code uses the activity for
    // startActivity, getDrawable and Glide.
    private val adapter =
        object : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_follower) {
            override fun convert(helper: BaseViewHolder, item: UserInfo) {
                // The badge shows only when auth is exactly "是". Any other value, null included,
                // hides it. The explicit GONE matters because row views are reused.
                if (item.auth == "是") {
                    helper.getView<ImageView>(R.id.iv_auth).visibility = View.VISIBLE
                } else {
                    helper.getView<ImageView>(R.id.iv_auth).visibility = View.GONE
                }
                //跳到对方详情页面
                helper.getView<View>(R.id.ll_user).setOnClickListener {
                    // Sends the row's user_id under the "id" key to UserInfoActivity.
                    startActivity(
                        Intent().putExtra("id", item.user_id).setClass(
                            this@FollowsActivity,
                            UserInfoActivity::class.java
                        )
                    )
                }
                //设置昵称
                helper.setText(R.id.tv_nickname, item.nickname)
                // Rows are recycled, so a holder reused for an item whose sex is neither "男" nor
                // "女" has the icon of its previous item cleared.
                val tvNickname = helper.getView<TextView>(R.id.tv_nickname)
                if (item.sex == "男") {
                    tvNickname.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getDrawable(R.mipmap.icon_man),
                        null
                    )
                    // compoundDrawablePadding is in pixels, so the gap is 10 px whatever the
                    // screen density.
                    tvNickname.compoundDrawablePadding = 10
                } else if (item.sex == "女") {
                    tvNickname.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getDrawable(R.mipmap.icon_woman),
                        null
                    )
                    tvNickname.compoundDrawablePadding = 10
                } else {
                    tvNickname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
                //对方创建了活动
                if (type == "0") {

                    // Only rows with an activity id get text and a click handler; in recycled
                    // holders, rows without one have the previous row's text and listener cleared.
                    if (item.activity?.activity_id != null) {
                        // Example: create_time "2小时前" gives the text "2小时前创建了活动".
                        helper.setText(
                            R.id.tv_active,
                            "${item.activity?.create_time}创建了活动"
                        )
                        helper.getView<View>(R.id.ll_activity).setOnClickListener {
                            // The !! relies on the activity still being non-null when the click
                            // happens, since the listener reads item at that point.
                            startActivity(
                                Intent().putExtra("id", item.activity!!.activity_id)
                                    .setClass(
                                        this@FollowsActivity,
                                        InvitationActivity::class.java
                                    )
                            )
                        }
                    } else {
                        helper.setText(R.id.tv_active, "")
                        helper.getView<View>(R.id.ll_activity).setOnClickListener(null)
                    }
                }

                // The avatar is loaded into iv_head with a center-crop option and then a
                // circle-crop option.
                Glide.with(this@FollowsActivity).load(item.avatar)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(helper.getView<ImageView>(R.id.iv_head))


            }
        }

    override fun initView() {
        // The !! throws if the activity was started without a "type" extra.
        type = intent.getStringExtra("type")!!
        // Only "1" and "0" set a title. Any other value keeps the layout's own title.
        if (type == "1") {
            titleBar.setTitle("我的粉丝")
        } else if (type == "0") {
            titleBar.setTitle("我的关注")
        }
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
    }

    override fun layoutContentId(): Int {
        return R.layout.activity_follows
    }

}
