/*
 * Covers the news list reached from the message screen: the unread count badge, marking news read
 * in BackendServer's data, a failed request, and opening an invitation or a profile from a row.
 * MessageActivity is built through Robolectric's ActivityController, so the test can pause and
 * resume it after the news is read. The badge is expected to be hidden after that resume.
 */
package com.quamevex.zhadui.news

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.R
import com.quamevex.zhadui.module.im.MessageActivity
import com.quamevex.zhadui.module.invitation.InvitationActivity
import com.quamevex.zhadui.module.news.NewsActivity
import com.quamevex.zhadui.module.user.UserInfoActivity
import com.quamevex.zhadui.stub.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class NewsTest : AppTest() {

    @Test
    fun newsListClearsUnreadDot() {
        // User 2 has news 33 unread; 31 made unread too, for a count of two.
        BackendServer.data().getAsJsonArray("news")[0].asJsonObject.addProperty("read", false)
        signIn("2")
        val screen = Robolectric.buildActivity(MessageActivity::class.java).setup()
        val dot = screen.get().findViewById<TextView>(R.id.unread_dot)
        assertEquals("2", dot.text)
        tap(screen.get().findViewById(R.id.ll_news))
        val news = next(NewsActivity::class.java)
        waitUntil { text(news).contains("回复我的评论") }
        assertTrue(text(news).contains("大鹏\n参加了我的活动\n") && text(news).contains("小林\n赞了我的活动\n"))
        // After the list loads, every news entry addressed to user 2 must be marked read in
        // BackendServer's data.
        assertTrue(BackendServer.data().getAsJsonArray("news").map { it.asJsonObject }
            .filter { it["to"].asString == "2" }.all { it["read"].asBoolean })
        news.finish()
        // Pausing and resuming the controller runs the screen's resume path, after which the dot
        // must be gone.
        screen.pause().resume()
        assertEquals(View.GONE, dot.visibility)
    }

    @Test
    fun aFailedNewsRequestToasts() {
        signIn("2")
        failing("my/related") { launch(NewsActivity::class.java) }
    }

    @Test
    fun newsRowOpensInvitationAndUserAreaProfile() {
        signIn("2")
        val news = launch(NewsActivity::class.java)
        val rv = news.findViewById<RecyclerView>(R.id.rv)
        // User 2 has three rows. Row 0 opens invitation 11, and the user area of row 2 opens user
        // 1.
        waitUntil { rv.childCount == 3 }
        tap(rv.getChildAt(0))
        assertEquals("11", next(InvitationActivity::class.java).intent.getStringExtra("id"))
        tap(rv.getChildAt(2).findViewById(R.id.ll_user))
        assertEquals("1", next(UserInfoActivity::class.java).intent.getStringExtra("id"))
    }
}
