/*
 * Exercises the conversation list, chat and customer-service screens against TIMManager and the
 * backend. imSignIn signs user 1 into the app and IM and clears leftover conversations, and
 * TIMManager.deliver injects a message from a peer. views flattens a view tree so inRow can find a
 * row's widgets by kind and text. pick long-presses a view, clicks one entry of the dialog that
 * opens and returns every entry, so tests check menus too. The tests cover blocking and unblocking
 * a peer, the service chat's avatars and message menus, and pinning and deleting conversations
 * down to the empty view.
 */
package com.quamevex.zhadui.im

import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.R
import com.quamevex.zhadui.module.im.ChatActivity
import com.quamevex.zhadui.module.im.MessageActivity
import com.quamevex.zhadui.module.invitation.NewInvitationActivity
import com.quamevex.zhadui.module.user.UserInfoActivity
import com.quamevex.zhadui.utils.LoginUtils
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class MessageTest : AppTest() {

    /** User 1 signed in to the app and to IM, with no conversation left from an earlier test. */
    private fun imSignIn() {
        signIn("1")
        LoginUtils.updateIM()
        // updateIM logs in asynchronously, so the wait is needed before the conversation list is
        // read and cleared.
        waitUntil { TIMManager.getInstance().loginUser == "1" }
        // Deleting each C2C conversation by peer keeps row counts such as childCount == 1
        // independent of earlier tests.
        TIMManager.getInstance().conversationList.forEach {
            TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, it.peer)
        }
    }

    /**
     * Depth-first, with the view itself before each child's subtree in order; a view that is not a
     * group yields only itself.
     */
    private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    private fun chatLayout(chat: Activity) = chat.findViewById<ChatLayout>(R.id.chat_layout)

    private fun conversations(a: Activity) = a.findViewById<ConversationLayout>(R.id.conversation_layout).conversationList

    /** The message row's view of the given kind whose row shows [text]. */
    private inline fun <reified T : View> inRow(chat: Activity, text: String): T {
        val list = chatLayout(chat).messageLayout
        // The first message row holding a TextView whose text equals the given string; first
        // throws when no row matches.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { r -> views(r).any { it is TextView && it.text == text } }
        // Returns the first view of kind T in that row in depth-first order, which the tests use
        // to reach a row's avatar or bubble.
        return views(row).first { it is T } as T
    }

    /** Long-presses [view] and picks [option] from the menu that opens; returns the menu's items. */
    private fun pick(view: View, option: String): List<String> {
        view.performLongClick()
        // The menu is an AlertDialog shown after the long press, so the looper is settled before
        // the latest dialog is read.
        settle()
        val menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        val items = menu.items.map { it.toString() }
        // indexOf gives -1 for an entry that is not in the menu, so option must be one of the
        // items.
        menu.clickOnItem(items.indexOf(option))
        settle()
        return items
    }

    @Test
    fun chatFromListBlocksThenUnblocksPeer() {
        imSignIn()
        TIMManager.deliver("2", "阿紫", null, "你好")
        // Settling lets the delivered message create its conversation before the list screen
        // loads.
        settle()
        val message = launch(MessageActivity::class.java)
        waitUntil { conversations(message).childCount == 1 }
        tap(conversations(message).getChildAt(0))
        val chat = next(ChatActivity::class.java)
        assertTrue(text(chat).startsWith("返回\n阿紫\n拉黑\n你好\n"))
        val bar = chatLayout(chat).titleBar.rightGroup
        // Each call taps the title bar's right group and returns the popup's single TextView,
        // whose label reflects the current block state.
        fun menu(): TextView {
            tap(bar)
            return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as TextView
        }
        val block = menu()
        assertEquals("不再接受此人消息", block.text)
        tap(block)
        assertEquals("拉黑成功，不再接收此人消息", toast())
        // Delivered while blocked; the final checks show it never reaches the chat.
        TIMManager.deliver("2", "阿紫", null, "被拦下")
        val unblock = menu()
        assertEquals("取消拉黑", unblock.text)
        tap(unblock)
        assertEquals("取消拉黑，可以接收此人消息", toast())
        TIMManager.deliver("2", "阿紫", null, "在吗")
        waitUntil { text(chat).contains("在吗") }
        assertFalse(text(chat).contains("被拦下"))
        // After unblocking, the popup shows its first label again.
        assertEquals("不再接受此人消息", menu().text)
    }

    @Test
    fun aFailedCustomerServiceRequestToasts() {
        signIn("1")
        failing("customer/service") { tap(launch(MessageActivity::class.java).findViewById(R.id.customer)) }
    }

    @Test
    fun serviceChatAvatarsOpenProfilesAndLongPressActs() {
        imSignIn()
        tap(launch(MessageActivity::class.java).findViewById(R.id.customer))
        val chat = next(ChatActivity::class.java)
        assertTrue(text(chat).startsWith("返回\n官方客服\n拉黑\n"))
        views(chat.window.decorView).filterIsInstance<EditText>().first().setText("我先到")
        tap(views(chat.window.decorView).first { it is Button && it.text == "发送" })
        // User 100 is the service peer; its reply gives the chat one received row next to the sent
        // one.
        TIMManager.deliver("100", "官方客服", null, "好的")
        waitUntil { text(chat).contains("我先到\n好的") }

        tap(inRow<ImageView>(chat, "我先到"))
        // The sent row's avatar opens user 1's profile and the received row's opens user 100's,
        // each passing the id as the "id" extra.
        assertEquals("1", next(UserInfoActivity::class.java).intent.getStringExtra("id"))
        tap(inRow<ImageView>(chat, "好的"))
        assertEquals("100", next(UserInfoActivity::class.java).intent.getStringExtra("id"))

        // A received message offers copy and delete, and copying puts its text on the clipboard.
        assertEquals(listOf("复制", "删除"), pick(inRow<TextView>(chat, "好的"), "复制"))
        val clipboard = chat.getSystemService(ClipboardManager::class.java)
        assertEquals("好的", clipboard.primaryClip!!.getItemAt(0).text)
        // A sent message adds recall as a third entry; recalling replaces the message with a
        // recall notice.
        assertEquals(listOf("复制", "删除", "撤回"), pick(inRow<TextView>(chat, "我先到"), "撤回"))
        pick(inRow<TextView>(chat, "好的"), "删除")
        waitUntil { !text(chat).contains("好的") }
        assertTrue(text(chat).contains("你撤回了一条消息"))
        assertFalse(text(chat).contains("我先到"))
    }

    @Test
    fun conversationIsPinnedUnpinnedDeletedThenEmptyViewInvites() {
        imSignIn()
        TIMManager.deliver("2", "阿紫", null, "你好")
        TIMManager.deliver("3", "大鹏", null, "哈喽")
        settle()
        val message = launch(MessageActivity::class.java)
        val list = conversations(message)
        waitUntil { list.childCount == 2 }
        fun choose(row: Int, option: String) = pick(list.getChildAt(row), option)
        fun title(row: Int) = views(list.getChildAt(row)).filterIsInstance<TextView>().first().text
        // Pinning row 1 moves it to the top, so the title saved beforehand must then be at row 0.
        val second = title(1)
        // The second entry reads 置顶聊天 for an unpinned row and 取消置顶 for a pinned one.
        assertEquals(listOf("删除聊天", "置顶聊天"), choose(1, "置顶聊天"))
        waitUntil { title(0) == second }
        assertEquals(listOf("删除聊天", "取消置顶"), choose(0, "取消置顶"))
        // Unpinning must clear top on every IM conversation.
        assertFalse(TIMManager.getInstance().conversationList.any { it.top })
        choose(0, "删除聊天")
        waitUntil { list.childCount == 1 }
        choose(0, "删除聊天")
        waitUntil { list.childCount == 0 }

        // A fresh list screen with no conversations makes the conversation layout INVISIBLE and
        // shows a button that starts the new-invitation screen.
        val empty = launch(MessageActivity::class.java)
        assertEquals(View.INVISIBLE, empty.findViewById<View>(R.id.conversation_layout).visibility)
        tap(empty.findViewById(R.id.btn_go))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(NewInvitationActivity::class.java.name, started.component!!.className)
    }
}
