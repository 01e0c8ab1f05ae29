/*
 * Checks the invitation detail screen: content, joining, likes and follows, comments and replies,
 * reporting, and media. open launches the screen for an id and waits until the content text is
 * filled in. resume pauses and resumes the activity through Instrumentation and settles, which the
 * tests use to see what the screen reloads or keeps on return. data exposes BackendServer's JSON
 * so tests can seed fields and read back what requests stored, and started pops the next recorded
 * start or gives null.
 */
package com.quamevex.zhadui.invitation

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.app.Instrumentation
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonPrimitive
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams.imgUrl
import com.quamevex.zhadui.R
import com.quamevex.zhadui.module.BaiduMapActivity
import com.quamevex.zhadui.module.PhViewActivity
import com.quamevex.zhadui.module.im.ChatActivity
import com.quamevex.zhadui.module.invitation.InvitationActivity
import com.quamevex.zhadui.stub.BackendServer
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** An invitation's detail. */
class InvitationTest : AppTest() {
    /**
     * The detail loads asynchronously, so callers only read fields once the content is non-empty.
     */
    private fun open(id: String) = launch(InvitationActivity::class.java, Intent().putExtra("id", id))
        .also { a -> waitUntil { a.v<TextView>(R.id.tv_content).text.isNotEmpty() } }

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    private fun Activity.tapId(id: Int) = tap(v(id))

    /**
     * Pausing then resuming stands in for returning from another screen, and settling runs the
     * work that the resume posts.
     */
    private fun resume(a: Activity) = Instrumentation().run {
        callActivityOnPause(a)
        callActivityOnResume(a)
        settle()
    }

    private fun data() = BackendServer.data()

    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun joiningEndsInTheChat() {
        signIn("1")
        val a = open("11")
        val t = text(a)
        // Each string is also the assertion message, so a failure names the missing piece.
        for (s in listOf("阿紫", "2024-05-01 09:30", "周末去佘山爬山，有人一起吗？", "运动\n旅行", "上海市松江区佘山国家森林公园", "已关注", "全部评论(2)")) {
            assertTrue(s, s in t)
        }
        // For activity 11 the publisher name has a right-hand drawable and the auth badge is
        // hidden; activity 13 below shows the badge.
        assertNotNull(a.v<TextView>(R.id.tv_publisher).compoundDrawables[2])
        assertEquals(View.GONE, a.v<View>(R.id.iv_auth).visibility)
        // One head before joining and two after, since joining adds the user to the participants.
        assertEquals(1, a.v<RecyclerView>(R.id.rv_head).adapter!!.itemCount)
        a.tapId(R.id.btn_go)
        waitUntil { toast() == "加入成功，和发布者聊聊吧" }
        // Joining opens the chat with the publisher, user 2, passed as the ChatInfo extra.
        assertEquals("2", (next(ChatActivity::class.java).intent.getSerializableExtra("chatInfo") as ChatInfo).id)
        resume(a)
        // After the resume the detail shows the contacted state.
        waitUntil { a.v<TextView>(R.id.btn_go).text == "已联系" }
        assertEquals(2, a.v<RecyclerView>(R.id.rv_head).adapter!!.itemCount)
        a.tapId(R.id.btn_go)
        assertEquals("您已在此活动中", toast())
        // A second tap only toasts and starts no chat.
        assertNull(started())
    }

    @Test
    fun failedRequestsToast() {
        signIn("1")
        // The failing launch covers the detail load; a normal open follows so the like and comment
        // requests can fail on a loaded screen.
        failing("activity/detail") { launch(InvitationActivity::class.java, Intent().putExtra("id", "12")) }
        val a = open("12")
        failing("activity/like") { a.tapId(R.id.tpv) }
        failing("comment/list") { a.tapId(R.id.showComments) }
    }

    @Test
    fun likeAndFollowHoldAfterResume() {
        signIn("1")
        val a = open("12")
        // Both arrays are read once and polled later, so these checks see only changes made to
        // these same objects.
        val likes = data().getAsJsonObject("activities").getAsJsonObject("12").getAsJsonArray("likes")
        val follows = data().getAsJsonObject("users").getAsJsonObject("1").getAsJsonArray("follows")
        a.tapId(R.id.tpv)
        waitUntil { JsonPrimitive("1") in likes }
        // Following adds "3" to user 1's follows, so activity 12's publisher is user 3, not yet
        // followed.
        assertEquals("关注", a.v<TextView>(R.id.tv_follow).text)
        a.tapId(R.id.tv_follow)
        waitUntil { a.v<TextView>(R.id.tv_follow).text == "已关注" }
        assertTrue(JsonPrimitive("3") in follows)
        // The follow state survives a resume, and tapping like and follow again undoes both.
        resume(a)
        assertEquals("已关注", a.v<TextView>(R.id.tv_follow).text)
        a.tapId(R.id.tpv)
        a.tapId(R.id.tv_follow)
        waitUntil { a.v<TextView>(R.id.tv_follow).text == "关注" && likes.size() == 0 }
        assertFalse(JsonPrimitive("3") in follows)
        val own = open("13")
        // For activity 13 the follow button is gone and the auth badge shown.
        assertEquals(View.GONE, own.v<View>(R.id.tv_follow).visibility)
        assertEquals(View.VISIBLE, own.v<View>(R.id.iv_auth).visibility)
    }

    @Test
    fun commentsReplyAndEmpty() {
        signIn("3")
        val a = open("11")
        a.tapId(R.id.showComments)
        waitUntil { "算我一个！" in text(a) && "欢迎欢迎" in text(a) }
        a.tapId(R.id.btn_send)
        // Sending with an empty field only toasts.
        assertEquals("请输入评论！", toast())
        // Tapping the first comment's row sets a reply target, so the next send posts a reply.
        tap(a.v<RecyclerView>(R.id.rv_comments).getChildAt(0).findViewById(R.id.ll))
        assertEquals("回复 小林 : ", a.v<TextView>(R.id.tv_reply).text)
        a.v<EditText>(R.id.et_comment).setText("我也去")
        a.tapId(R.id.btn_send)
        // The reply shows as a second entry under the first comment.
        waitUntil { a.v<RecyclerView>(R.id.rv_comments).getChildAt(0).findViewById<RecyclerView>(R.id.rv_reply).childCount == 2 }
        assertEquals("", a.v<EditText>(R.id.et_comment).text.toString())
        val c = data().getAsJsonObject("comments").entrySet().last().value.asJsonObject
        // The last stored comment keeps the replied comment's id, 21 for the first comment here.
        assertEquals("21", c.get("reply_comment_id").asString)
        resume(a)
        // After the resume the count includes the reply, going from 2 to 3.
        waitUntil { "全部评论(3)" in text(a) }
        val empty = open("12")
        empty.tapId(R.id.showComments)
        waitUntil { "暂无评论" in text(empty) }
    }

    @Test
    fun reportNeedsTypeAndReason() {
        signIn("1")
        val a = open("12")
        a.tapId(R.id.safe)
        // The report form checks the reason before the type.
        a.tapId(R.id.btn)
        assertEquals("请输入举报原因", toast())
        a.v<EditText>(R.id.et).setText("广告")
        a.tapId(R.id.btn)
        assertEquals("请选择一种举报类型", toast())
        a.tapId(R.id.ct1)
        a.tapId(R.id.ct2)
        // Types are single choice: checking ct2 unchecks ct1, and ct2 is stored as type "2".
        assertFalse(a.v<CheckedTextView>(R.id.ct1).isChecked)
        a.tapId(R.id.btn)
        waitUntil { toast() == "举报成功，感谢您的监督" }
        val r = data().getAsJsonArray("reports")[0].asJsonObject
        assertEquals("2 广告", r.get("report_type").asString + " " + r.get("report_reason").asString)
    }

    @Test
    fun imagesVoiceAndPlace() {
        signIn("1")
        data().getAsJsonObject("activities").getAsJsonObject("11").run {
            addProperty("audio", "${imgUrl}v.mp3")
            // Seeds a voice with a 5-second length; the player reports the matching 5000 ms.
            addProperty("audio_second", "5")
        }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        val a = open("11")
        // The seeded length is shown followed by a ″ mark.
        assertEquals("5″", a.v<TextView>(R.id.recorder_time).text)
        a.tapId(R.id.ll_voice)
        assertTrue(a.mp.isPlaying)
        // The voice row toggles playback on and off.
        a.tapId(R.id.ll_voice)
        assertFalse(a.mp.isPlaying)
        val first = a.mp
        resume(a)
        // Resuming replaces the player, and the old one must have reached END, i.e. been released.
        waitUntil { a.mp !== first && shadowOf(first).state == ShadowMediaPlayer.State.END }
        // Tapping the second banner image opens the viewer on index 1, shown as 2/2.
        tap((a.v<ViewGroup>(R.id.banner).getChildAt(0) as ViewGroup).getChildAt(1))
        val ph = next(PhViewActivity::class.java)
        assertEquals(1, ph.v<ViewPager2>(R.id.vp).currentItem)
        waitUntil { "2/2" in text(ph) }
        a.tapId(R.id.ll_address)
        val map = next(BaiduMapActivity::class.java)
        // The address opens the map with the activity's coordinates as string extras and the
        // search bar hidden.
        assertEquals("31.0970,121.1880", map.intent.getStringExtra("latitude") + "," + map.intent.getStringExtra("longitude"))
        assertEquals(View.GONE, map.v<View>(R.id.ll_search).visibility)
    }
}
