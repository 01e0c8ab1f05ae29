/*
 * Runs a one-to-one chat screen built on the Tencent IM UI kit's chat layout, using a ChatInfo
 * passed in the intent under "chatInfo". initView hides the app's own title bar, adds a right-side
 * blacklist button to the kit's title bar, loads the conversation and records the peer's id in
 * userId. Tapping the button first queries the account's blacklist, and the popup appears only
 * when that query succeeds; its label and click handler then either add the peer to the blacklist
 * or remove them. Long-pressing a message rebuilds mPopActions for that message and lists their
 * names in a PopupList, and tapping an avatar opens the matching user's profile.
 */
package com.quamevex.zhadui.module.im

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.BaseActivity
import com.quamevex.zhadui.module.user.UserInfoActivity
import com.quamevex.zhadui.utils.ToastUtil
import com.quamevex.zhadui.widget.TitleBar
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.friendship.TIMFriend
import com.tencent.imsdk.friendship.TIMFriendResult
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout
import com.tencent.qcloud.tim.uikit.component.PopupList
import com.tencent.qcloud.tim.uikit.component.action.PopActionClickListener
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import kotlinx.android.synthetic.main.activity_chat.*

class ChatActivity : BaseActivity() {
    // Holds the actions for the message currently long-pressed. initPopActions clears and refills
    // it each time, and showItemPopMenu indexes it by the tapped row, so titles and actions must
    // stay in the same order.
    private var mPopActions = ArrayList<PopMenuAction>()
    override fun initView() {
        findViewById<TitleBar>(R.id.mTitleBar).visibility = View.GONE
        chat_layout.initDefault()
        chat_layout.messageLayout.setAvatarRadius(10)
        // The kit's right icon is hidden so the right slot shows only the text title set on the
        // next line.
        chat_layout.titleBar.rightGroup.findViewById<View>(R.id.page_title_right_icon).visibility = View.GONE
        chat_layout.titleBar.setTitle("拉黑",ITitleBarLayout.POSITION.RIGHT)
        chat_layout.titleBar.setOnRightClickListener {
            // direction 2: popup without an arrow
            val popup: QMUIPopup = QMUIPopup(this, 2)
            val textView = TextView(this)
            // The label is 120 by 30 dp, converted to pixels for the current screen.
            textView.layoutParams = popup.generateLayoutParam(QMUIDisplayHelper.dp2px(this, 120), QMUIDisplayHelper.dp2px(this, 30))
            textView.gravity = Gravity.CENTER
            textView.text = "不再接受此人消息"
            TIMFriendshipManager.getInstance().getBlackList(object : TIMValueCallBack<List<TIMFriend>> {

                override fun onSuccess(blackList: List<TIMFriend>) {

                    // The peer is not yet blocked, so the first label stays and a click adds the
                    // peer's id, read again from the intent, to the blacklist. For example,
                    // blacklist ids a and b with peer c make isContain return false, so this
                    // branch runs.
                    if (blackList.isEmpty() || !isContain(blackList)) {
                        textView.setOnClickListener {
                            val list = ArrayList<String>()
                            val chatInfo = intent.extras.getSerializable("chatInfo") as ChatInfo
                            list.add(chatInfo.id)
                            TIMFriendshipManager.getInstance().addBlackList(list, object : TIMValueCallBack<List<TIMFriendResult>> {
                                override fun onSuccess(results: List<TIMFriendResult>?) {
                                    ToastUtil.show("拉黑成功，不再接收此人消息")
                                    // The popup closes whether the call succeeds or fails, so the
                                    // next tap on the button queries the blacklist again.
                                    popup.dismiss()
                                }

                                override fun onError(code: Int, desc: String?) {
                                    ToastUtil.show("拉黑失败，请稍候再试")
                                    popup.dismiss()
                                }
                            })
                        }
                    }else{
                        // The peer is already blocked, so the label becomes the unblock text and a
                        // click removes the peer from the blacklist.
                        textView.text = "取消拉黑"
                        textView.setOnClickListener {
                            val list = ArrayList<String>()
                            val chatInfo = intent.extras.getSerializable("chatInfo") as ChatInfo
                            list.add(chatInfo.id)
                            TIMFriendshipManager.getInstance().deleteBlackList(list, object : TIMValueCallBack<List<TIMFriendResult>> {
                                override fun onSuccess(results: List<TIMFriendResult>?) {
                                    ToastUtil.show("取消拉黑，可以接收此人消息")
                                    popup.dismiss()
                                }

                                override fun onError(code: Int, desc: String?) {
                                    ToastUtil.show("失败，请稍候再试")
                                    popup.dismiss()
                                }
                            })
                        }
                    }
                    // The popup is shown only from the blacklist query's success callback, so the
                    // label and click handler already match the current blacklist state; if the
                    // query fails, a toast says so.
                    popup.show(it)
                }

                // If the query fails, only a toast appears and no popup is shown.
                override fun onError(code: Int, desc: String?) {
                    ToastUtil.show("失败，请稍候再试")
                }
            })
            popup.contentView = textView
            // animation style 3: grow from center
            popup.animStyle = 3
        }

        //传入会话ID即可加载聊天消息
        val extras = intent.extras
        // The conversation, userId and middle title are set only when the intent carries extras,
        // and the "chatInfo" entry is cast to ChatInfo.
        if (extras != null) {
            val chatInfo = extras.getSerializable("chatInfo") as ChatInfo
            chat_layout.setChatInfo(chatInfo)
            userId = chatInfo.id
            chat_layout.titleBar.setTitle(chatInfo.chatName, ITitleBarLayout.POSITION.MIDDLE)
        }
        chat_layout.messageLayout.setOnItemClickListener(object : MessageLayout.OnItemClickListener {
            override fun onMessageLongClick(view: View, position: Int, messageInfo: MessageInfo) {
                // The row position is reduced by one before it becomes the index passed to the
                // delete and revoke actions.
                showItemPopMenu(chat_layout.messageLayout, position - 1, messageInfo, view)
            }

            override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo) {
                // Tapping one's own avatar opens the signed-in user's profile from the
                // application's userInfo; tapping another avatar opens the peer recorded in
                // userId.
                if (messageInfo.isSelf)
                    startActivity(Intent().putExtra("id", ZDApplication.getInstance().userInfo.user_id).setClass(this@ChatActivity, UserInfoActivity::class.java))
                else
                    startActivity(Intent().putExtra("id", userId).setClass(this@ChatActivity, UserInfoActivity::class.java))

            }
        })
    }

    // Returns true as soon as a blacklist entry's identifier equals the chat's id, and false for
    // an empty list or no match. For ids a and b with peer b, it stops at the second entry.
    fun isContain(blackList: List<TIMFriend>): Boolean {
        blackList.forEach {
            val chatInfo = intent.extras.getSerializable("chatInfo") as ChatInfo
            if (it.identifier == chatInfo.id) {
                return true
            }
        }
        return false
    }

    // Stores the peer's id, assigned in initView from ChatInfo.id and used to open the other
    // user's profile.
    private lateinit var userId: String
    private fun showItemPopMenu(layout: MessageLayout, index: Int, messageInfo: MessageInfo, view: View) {
        // initPopActions fills mPopActions with the message's actions; with none, no menu is shown.
        initPopActions(messageInfo)
        if (mPopActions.size == 0) {
            return
        }
        val popUnderTitle = PopupList(this)
        val titles: MutableList<String> = ArrayList()
        // Titles are collected in mPopActions order, so the clicked position below picks the
        // matching action.
        for (popMenuAction in mPopActions) {
            titles.add(popMenuAction.actionName)
        }
        popUnderTitle.show(view, titles, object : PopupList.PopupListListener {
            override fun showPopupList(adapterView: View, contextView: View, contextPosition: Int): Boolean {
                return true
            }

            override fun onPopupListClick(contextView: View, contextPosition: Int, position: Int) {
                val action = mPopActions[position]
                // Each action receives the adjusted index and the long-pressed message, not the
                // popup row.
                if (action.actionClickListener != null) {
                    action.actionClickListener.onActionClick(index, messageInfo)
                }
            }
        })
    }

    private fun initPopActions(msg: MessageInfo) {
        mPopActions.clear()
        var action: PopMenuAction
        // Only a text message can be copied.
        if (msg.msgType == MessageInfo.MSG_TYPE_TEXT) {
            action = PopMenuAction()
            action.actionName = "复制"
            // Copies the message's extra field as plain text under the clip label "message".
            action.actionClickListener = PopActionClickListener { _, _ ->
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("message", msg.extra.toString()))
            }
            mPopActions.add(action)
        }
        // Delete is added for every message, so the list holds one to three actions. A received
        // non-text message gets only delete, while one's own text message gets copy, delete and
        // revoke.
        action = PopMenuAction()
        action.actionName = "删除"
        action.actionClickListener = PopActionClickListener { position, data ->
            chat_layout.deleteMessage(position, data as MessageInfo)
        }
        mPopActions.add(action)
        // Only one's own message can be revoked.
        if (msg.isSelf) {
            action = PopMenuAction()
            action.actionName = "撤回"
            action.actionClickListener = PopActionClickListener { position, data ->
                chat_layout.revokeMessage(position, data as MessageInfo)
            }
            mPopActions.add(action)
        }
    }

    override fun layoutContentId(): Int = R.layout.activity_chat
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After the base setup, the root RelativeLayout stops fitting system windows, so its
        // content is no longer padded for the system bars.
        findViewById<RelativeLayout>(R.id.main).fitsSystemWindows = false
    }
}
