package com.quamevex.zhadui.module.im

import android.content.Intent
import android.view.View
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.BaseActivity
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.module.invitation.NewInvitationActivity
import com.quamevex.zhadui.module.news.NewsActivity
import com.quamevex.zhadui.utils.ActivityManager
import com.quamevex.zhadui.utils.ToastUtil
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_message.*
import org.jetbrains.anko.selector

class MessageActivity : BaseActivity() {


    override fun layoutContentId(): Int = R.layout.activity_message

    override fun initView() {
        titleBar.setTitle("聊天")
        // A count of 0 hides the dot.
        if (ZDApplication.getInstance().userInfo.unread_count != 0) {
            unread_dot.visibility = View.VISIBLE
            if (ZDApplication.getInstance().userInfo.unread_count != 1) {
                unread_dot.text = ZDApplication.getInstance().userInfo.unread_count.toString()
            }
        } else {
            unread_dot.visibility = View.GONE
        }
        ll_news.setOnClickListener {
            startActivity(Intent(this, NewsActivity::class.java))
        }
        customer.setOnClickListener {
            Api.getInstance().service.getCustomerService()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { bean ->
                    if (bean.code == 0) {
                        val info = ChatInfo()
                        info.type = TIMConversationType.C2C
                        // If code is 0 but data is null, this throws inside the success consumer,
                        // and RxJava passes that to the error consumer, so the network toast
                        // shows.
                        info.id = bean.data!!.user_id
                        info.chatName = bean.data!!.nickname
                        startActivity(Intent().putExtra("chatInfo", info).setClass(this@MessageActivity, ChatActivity::class.java))
                    } else if (bean.code == 1001) {
                        // Account signed in on another device: reset the session
                        ActivityManager.popAll()
                        // The session user becomes a blank UserInfo before the toast, with
                        // activities popped both before and after.
                        ZDApplication.getInstance().setUserInfo(UserInfo())
                        ActivityManager.popAll()
                        ToastUtil.show("当前账号已在其他设备登录，请退出后重新登录")
                    }
                }, Consumer { ToastUtil.show("网络异常，请稍后") })
        }
        conversation_layout.initDefault()
        conversation_layout.titleBar.visibility = View.GONE
        val conversationList = conversation_layout.conversationList
        conversationList.enableItemRoundIcon(true)
        // The empty state is decided once, when the view is set up. A null adapter counts as
        // non-empty, and the start button gets its listener only in the empty branch.
        if (conversationList.adapter != null && conversationList.adapter.itemCount == 0) {
            conversation_layout.visibility = View.INVISIBLE
            ll_empty.visibility= View.VISIBLE
            btn_go.setOnClickListener {
                startActivity(Intent(this,NewInvitationActivity::class.java))
            }
        } else {
            conversation_layout.visibility = View.VISIBLE
            ll_empty.visibility= View.GONE
        }
        conversationList.setOnItemClickListener(object : ConversationListLayout.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, conversationInfo: ConversationInfo) {
                val info = ChatInfo()
                // Every tapped conversation opens as C2C, with the conversation title as its chat
                // name.
                info.type = TIMConversationType.C2C
                info.id = conversationInfo.id
                info.chatName = conversationInfo.title
                startActivity(Intent().putExtra("chatInfo", info).setClass(this@MessageActivity, ChatActivity::class.java))
            }
        })
        conversationList.setOnItemLongClickListener(object : ConversationListLayout.OnItemLongClickListener {
            override fun OnItemLongClick(view: View?, position: Int, conversationInfo: ConversationInfo) {
                // Item 0 always deletes. Item 1 calls the same method whether its label reads pin
                // or unpin.
                selector("", listOf("删除聊天", if (conversationInfo.isTop) "取消置顶" else "置顶聊天")) { _, i ->
                    if (i == 0) {
                        conversation_layout.deleteConversation(position, conversationInfo)
                    }
                    if (i==1){
                        conversation_layout.setConversationTop(position, conversationInfo)
                    }
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // A count of 1 shows a bare dot and anything above shows the number. The text is cleared
        // for 1 so a number from an earlier visit is not left on the dot.
        if (ZDApplication.getInstance().userInfo.unread_count != 0) {
            unread_dot.visibility = View.VISIBLE
            if (ZDApplication.getInstance().userInfo.unread_count != 1) {
                unread_dot.text = ZDApplication.getInstance().userInfo.unread_count.toString()
            } else {
                unread_dot.text = ""
            }
        } else {
            unread_dot.visibility = View.GONE
        }
    }
}
