/*
 * Shows invitations as a horizontally paged card list and links to screens for creating,
 * searching, messages and the user's profile. onCreate builds a query from the optional tag_name
 * and keyword intent extras and passes it to the presenter, which calls getDataSuccess back on the
 * main thread. getDataSuccess refills the shared CardPagerAdapter, attaches it to the ViewPager
 * and shows or hides an empty-state image. The unread dot is set in initView and again on each
 * onResume. The adapter's stopMp is called while paging and when the activity is destroyed.
 */
package com.quamevex.zhadui.module.invitation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.MVPActivity
import com.quamevex.zhadui.data.adapter.CardPagerAdapter
import com.quamevex.zhadui.data.bean.InvitationBean
import com.quamevex.zhadui.data.bean.ListBean
import com.quamevex.zhadui.module.SearchActivity
import com.quamevex.zhadui.module.im.MessageActivity
import com.quamevex.zhadui.module.user.UserInfoActivity
import com.quamevex.zhadui.utils.TimMessageUtils
import com.quamevex.zhadui.widget.ShadowTransformer
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.util.HashMap

class InvitationListActivity : MVPActivity<InvitationListContact.Presenter>(), InvitationListContact.View {
    /**
     * Built once with the activity, so getDataSuccess, showVP and onDestroy all work on this same
     * adapter instance.
     */
    private var mCardAdapter: CardPagerAdapter = CardPagerAdapter(this, false)

    override fun getDataSuccess(list: ListBean<InvitationBean>) {
        // Clearing before addAll makes each result replace the cards instead of appending to them.
        mCardAdapter.clear()
        mCardAdapter.addAll(list.data_list)
        // Reattaches the adapter and listeners on every successful load, not only the first.
        showVP()

        // A null data_list is not equal to 0, so it falls to the else branch and hides the empty
        // image just as a non-empty list does.
        if (list.data_list?.size==0){
            findViewById<ImageView>(R.id.empty_view).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.empty_view).setOnClickListener {
                // finish comes first, so going back from the new-invitation screen skips this
                // empty list.
                finish()
                startActivity(Intent(this,NewInvitationActivity::class.java))
            }
        }else{
            findViewById<ImageView>(R.id.empty_view).visibility = View.GONE
        }
    }

    private fun showVP() {
        findViewById<ViewPager>(R.id.vp).adapter = mCardAdapter
        findViewById<ViewPager>(R.id.vp).setPageTransformer(false, ShadowTransformer(findViewById<ViewPager>(R.id.vp), mCardAdapter, this))
        // Keeps up to three pages on each side of the current one alive, which the shadow
        // transformer can use while neighbouring cards are visible.
        findViewById<ViewPager>(R.id.vp).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.vp).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Runs on every scroll frame for the page at the left edge, so stopMp may be
                // called many times during one swipe.
                mCardAdapter.stopMp(position)
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses whichever page the ViewPager shows at destroy time, which is 0 if no data ever
        // loaded.
        mCardAdapter.stopMp(findViewById<ViewPager>(R.id.vp).currentItem)
    }

    override fun createPresenter(): InvitationListContact.Presenter {
        return InvitationListPresent(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // With fitsSystemWindows off, the root layout draws under the status bar that was just set
        // to dark mode.
        findViewById<RelativeLayout>(R.id.main).fitsSystemWindows = false
        val map = HashMap<String, String>()
        intent.getStringExtra("tag_name")?.let {
            map["tag_name"] = it
        }
        intent.getStringExtra("keyword")?.let {
            map["keyword"] = it
        }
        // Asks only for the first page, with up to 100 items, and no later page is requested here.
        map["page_num"] = "1"
        map["page_size"] = "100"
        mPresenter.getData(map)
    }

    override fun initView() {
        titleBar.visibility = View.GONE
        // The dot is hidden only when the server unread count is 0 and TIM reports no unread
        // messages, so either source alone shows it.
        if (ZDApplication.getInstance().userInfo.unread_count == 0 && !TimMessageUtils.hasUnReadMessages()) {
            findViewById<View>(R.id.unread_dot).visibility = View.GONE
        } else {
            findViewById<View>(R.id.unread_dot).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.ll_add).setOnClickListener {
            startActivity(Intent().setClass(this, NewInvitationActivity::class.java))
        }
        findViewById<ImageView>(R.id.ll_mine).setOnClickListener {
            startActivity(Intent().setClass(this, UserInfoActivity::class.java))
        }
        findViewById<ImageView>(R.id.ll_message).setOnClickListener {
            startActivity(Intent().setClass(this, MessageActivity::class.java))
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.search).setOnClickListener {
            startActivity(Intent().setClass(this, SearchActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Repeating the check here updates the dot after coming back from another screen, for
        // example after reading messages.
        if (ZDApplication.getInstance().userInfo.unread_count == 0 && !TimMessageUtils.hasUnReadMessages()) {
            findViewById<View>(R.id.unread_dot).visibility = View.GONE
        } else {
            findViewById<View>(R.id.unread_dot).visibility = View.VISIBLE
        }
    }

    override fun layoutContentId(): Int {
        return R.layout.activity_invitation_list
    }
}
