/*
 * Shows the user's notification list ("我的动态") in a RecyclerView, using an MVP presenter. onCreate
 * asks NewsPresenter for data, and the presenter passes the list back through getDataSuccess,
 * which replaces the adapter contents. Each row shows the sender, time, content, location,
 * circular avatar, an optional auth badge and a type-specific description. Tapping the user area
 * opens UserInfoActivity with user_id; tapping elsewhere on the row opens InvitationActivity with
 * activity_id.
 */
package com.quamevex.zhadui.module.news

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.NewsBean
import com.quamevex.zhadui.module.invitation.InvitationActivity
import com.quamevex.zhadui.module.user.UserInfoActivity

class NewsActivity : MVPActivity<NewsContact.Presenter>(), NewsContact.View {

    override fun createPresenter(): NewsContact.Presenter {
        return NewsPresenter(this)
    }

    /**
     * Created with the activity instance and attached to the RecyclerView in initView.
     */
    private val adapter: BaseQuickAdapter<NewsBean, BaseViewHolder> =object : BaseQuickAdapter<NewsBean, BaseViewHolder>(R.layout.item_news) {
        override fun convert(helper: BaseViewHolder, item: NewsBean) {
            helper.setText(R.id.nickname,item.nickname).setText(R.id.create_time,item.create_time)
                    .setText(R.id.content,item.content).setText(R.id.location,item.location)

            // The listener is set again on every bind, so a recycled row always opens the profile
            // of its current item.
            helper.getView<View>(R.id.ll_user).setOnClickListener {
                startActivity(Intent().putExtra("id",item.user_id)
                        .setClass(this@NewsActivity, UserInfoActivity::class.java))
            }
            // The badge is shown only when auth is exactly "是".
            if(item.auth=="是"){
                helper.getView<ImageView>(R.id.iv_auth).visibility= View.VISIBLE
            }else{
                helper.getView<ImageView>(R.id.iv_auth).visibility= View.GONE
            }

            Glide.with(this@NewsActivity).load(item.avatar).apply(RequestOptions.centerCropTransform())
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(helper.getView<ImageView>(R.id.iv_avatar))
            // Only "like" shows iv_zan; any other type leaves type_des and iv_zan as they were
            // from the row's previous binding.
            when(item.type){
                "like"->{
                    helper.setText(R.id.type_des,"赞了我的活动")
                    helper.getView<View>(R.id.iv_zan).visibility=View.VISIBLE

                }
                "join"->{
                    helper.setText(R.id.type_des,"参加了我的活动")
                    helper.getView<View>(R.id.iv_zan).visibility=View.GONE
                }

                "comment"->{
                    helper.setText(R.id.type_des,"回复我的评论")
                    helper.getView<View>(R.id.iv_zan).visibility=View.GONE
                }
            }
        }

    }

    override fun getDataSuccess(list:  List<NewsBean>) {
        // Replaces the whole list; an empty list shows the empty view set in initView.
        adapter.setNewData(list)
    }

    override fun initView() {
        titleBar.setTitle("我的动态")
        // Opening this screen clears the unread counter on the shared user info.
        ZDApplication.instance.userInfo.unread_count=0
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.setEmptyView(layoutInflater.inflate(R.layout.user_news_empty,null))
        // The position indexes the adapter's data list, which holds NewsBean items.
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean=adapter.data[position] as NewsBean

            startActivity(Intent().putExtra("id",bean.activity_id)
                    .setClass(this@NewsActivity, InvitationActivity::class.java))
        }
    }

    override fun layoutContentId(): Int {
        return R.layout.activity_follows
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Data is requested only after super.onCreate has finished.
        mPresenter.getData()
    }
}
