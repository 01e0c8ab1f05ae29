package com.quamevex.zhadui.module.invitation

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.bean.BannerBean
import com.quamevex.zhadui.data.bean.HomeInfoBean
import com.quamevex.zhadui.data.bean.InvitationBean
import com.quamevex.zhadui.data.bean.TagBean
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.module.SearchActivity
import com.quamevex.zhadui.module.board.BoardActivity
import com.quamevex.zhadui.module.im.MessageActivity
import com.quamevex.zhadui.module.user.UserInfoActivity
import com.quamevex.zhadui.module.webview.WebViewActivity
import com.quamevex.zhadui.utils.TimMessageUtils
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : MVPActivity<HomeContact.Presenter>(),HomeContact.View{

    override fun createPresenter(): HomeContact.Presenter {
        return HomePresent(this)
    }

    private val adapter = object : BaseQuickAdapter<TagBean, BaseViewHolder>(R.layout.item_home_invitation) {
        override fun convert(helper: BaseViewHolder, item: TagBean) {
            helper.setText(R.id.tag_name, item.tag_name)
                .setText(R.id.sub_name, item.sub_name)
                .setText(R.id.desc, item.desc)
            helper.getView<TextView>(R.id.tag_name).setTextColor(Color.parseColor("#${item.tag_color}"))
            Glide.with(this@HomeActivity).load(item.background_image).into(helper.getView(R.id.iv))

        }
    }
    private val invitationAdapter = object : BaseQuickAdapter<InvitationBean, BaseViewHolder>(R.layout.item_recommend_invitation) {
        override fun convert(helper: BaseViewHolder, item: InvitationBean) {
            if (item.auth == "是") {
                helper.getView<View>(R.id.iv_auth).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.iv_auth).visibility = View.GONE
            }
            helper.setText(R.id.tv_comment_content, item.content)
            Glide.with(this@HomeActivity).load(item.avatar)
                .apply( bitmapTransform(CircleCrop()))
                .into(helper.getView(R.id.iv_image))
        }
    }

    private val userAdapter = object : BaseQuickAdapter<UserInfo, BaseViewHolder>(R.layout.item_recomend_user) {
        override fun convert(helper: BaseViewHolder, item: UserInfo) {
            if (item.auth == "是") {
                helper.getView<View>(R.id.iv_auth).visibility = View.VISIBLE
            } else {
                helper.getView<View>(R.id.iv_auth).visibility = View.GONE
            }
            Glide.with(this@HomeActivity).load(item.avatar)
                .apply( bitmapTransform(CircleCrop()))
                .into(helper.getView(R.id.iv_head))
        }
    }
    private lateinit var banner: Banner
    private lateinit var rvActivity: RecyclerView
    private lateinit var rvUser: RecyclerView
    override fun initView() {
        titleBar.visibility = View.GONE
        if (ZDApplication.instance.userInfo.unread_count==0&&!TimMessageUtils.hasUnReadMessages()){
            unread_dot.visibility = View.GONE
        }else {
            unread_dot.visibility = View.VISIBLE
        }
        iv_avatar.setOnClickListener {
            startActivity(Intent().setClass(this,BoardActivity::class.java))
        }
        ll_add.setOnClickListener {
            startActivity(Intent().setClass(this,NewInvitationActivity::class.java))
        }

        ll_mine.setOnClickListener {
            startActivity(Intent().setClass(this,UserInfoActivity::class.java))
        }
        ll_message.setOnClickListener {
            startActivity(Intent().setClass(this,MessageActivity::class.java))
        }
        rv.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL,false)
        rv.adapter = adapter
        adapter.setOnItemClickListener { adapter, _, i ->
            startActivity(Intent().putExtra("tag_name",(adapter.data[i] as TagBean).tag_name).setClass(this@HomeActivity,InvitationListActivity::class.java))
        }
        val headerView = layoutInflater.inflate(R.layout.home_header_view,null)
        banner = headerView.findViewById(R.id.banner)
        banner.setImageLoader(object: ImageLoader(){
            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                val bean = path as BannerBean
                imageView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        if (bean.url!=null) {
                            WebViewActivity.start(this@HomeActivity, "", bean.url!!)
                        }
                    }
                })

                Glide.with(context).load(bean.image).apply( bitmapTransform(RoundedCorners(20))).into(imageView)
            }
        })
        adapter.addHeaderView(headerView)
        val footView = layoutInflater.inflate(R.layout.home_footer_view,null)
        rvActivity = footView.findViewById(R.id.rv_activity)
        rvActivity.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rvActivity.adapter = invitationAdapter
        invitationAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = (adapter.data[position] as InvitationBean)
            startActivity(Intent().putExtra("id",bean.activity_id).setClass(this,InvitationActivity::class.java))
        }
        rvUser = footView.findViewById(R.id.rv_user)
        rvUser.layoutManager = GridLayoutManager(this,6,GridLayoutManager.VERTICAL,false)
        rvUser.adapter = userAdapter
        userAdapter.setOnItemClickListener { adapter, view, position ->
            val info = (adapter.data[position] as UserInfo)
            startActivity(Intent().putExtra("id",info.id).setClass(this,UserInfoActivity::class.java))
        }
        adapter.addFooterView(footView)
        ll_search.setOnClickListener {
            startActivity(Intent().setClass(this,SearchActivity::class.java))
        }
    }

    override fun layoutContentId() = R.layout.activity_home

    override fun getDataSuccess(homeInfoBean: HomeInfoBean) {
        adapter.setNewData(homeInfoBean.activity_tag)
        userAdapter.setNewData(homeInfoBean.recommend_user)
        invitationAdapter.setNewData(homeInfoBean.recommend_activity)
        banner.setImages(homeInfoBean.banner_info)
        banner.start()
        Glide.with(this).load(ZDApplication.instance.userInfo.avatar)
            .apply( bitmapTransform(CircleCrop()))
            .into(iv_avatar)
        // Re-checks the unread state one second later to update the dot
        if (!this::countDownTimer.isInitialized) {
            countDownTimer = object : CountDownTimer(1000, 1000) {
                override fun onFinish() {
                    if (ZDApplication.instance.userInfo.unread_count==0&&!TimMessageUtils.hasUnReadMessages()){
                        unread_dot.visibility = View.GONE
                    }else {
                        unread_dot.visibility = View.VISIBLE
                    }
                }

                override fun onTick(millisUntilFinished: Long) {
                }
            }
        }
        countDownTimer.start()
    }
    lateinit var countDownTimer: CountDownTimer

    override fun onDestroy() {
        super.onDestroy()
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
    }

    override fun onResume() {
        super.onResume()
        mPresenter.getData()
    }
}
