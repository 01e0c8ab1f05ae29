/*
 * Checks the message board reached from the home avatar: its listing, posting, and the toasts for
 * empty input and failed requests. open signs in user 1, taps the home avatar and waits until the
 * first floor shows, so every test starts on a loaded list.
 */
package com.quamevex.zhadui.board

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.R
import com.quamevex.zhadui.module.board.BoardActivity
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.stub.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The message board. */
class BoardTest : AppTest() {
    private fun open(): BoardActivity {
        signIn("1")
        val home = launch(HomeActivity::class.java)
        tap(home.findViewById(R.id.iv_avatar))
        return next(BoardActivity::class.java).also { b -> waitUntil { "1楼" in text(b) } }
    }

    @Test
    fun postingAMessageListsIt() {
        val b = open()
        // The list is newest first, each row giving publisher, time, floor and text, with the
        // service reply listed after floor 1's message.
        assertTrue(text(b).contains("小林\n2024-05-03 08:00\n2楼\n这个应用很好用\n大鹏\n2024-05-02 10:00\n1楼\n"
                + "希望能按城市筛选活动\n官方客服\n2024-05-02 12:00\n收到，我们会尽快安排\n"))
        val rows = b.findViewById<RecyclerView>(R.id.rv)
        // Rows differ in their badges: row 1 shows the auth badge, while row 2 hides it but
        // carries a right-hand drawable on the publisher name.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<View>(R.id.iv_auth).visibility)
        assertEquals(View.GONE, rows.getChildAt(2).findViewById<View>(R.id.iv_auth).visibility)
        assertNotNull(rows.getChildAt(2).findViewById<TextView>(R.id.publisher).compoundDrawables[2])
        // The padding spaces are trimmed before posting, since the new third floor shows the bare
        // text.
        b.findViewById<EditText>(R.id.et_comment).setText(" 周末有活动吗 ")
        tap(b.findViewById(R.id.btn_submit))
        waitUntil { "3楼\n周末有活动吗\n小林" in text(b) }
        assertEquals("发布成功", toast())
        // A successful post clears the input field.
        assertEquals("", b.findViewById<EditText>(R.id.et_comment).text.toString())
    }

    @Test
    fun anEmptyMessageIsNotSent() {
        val b = open()
        b.findViewById<EditText>(R.id.et_comment).setText("  ")
        tap(b.findViewById(R.id.btn_submit))
        assertEquals("请输入留言", toast())
        // Blank input is rejected before any request, so the board still holds its two seeded
        // messages.
        assertEquals(2, BackendServer.data().getAsJsonArray("board").size())
    }

    @Test
    fun failedBoardRequestsToast() {
        val b = open()
        b.findViewById<EditText>(R.id.et_comment).setText("周末有活动吗")
        failing("publish/message/board") { tap(b.findViewById(R.id.btn_submit)) }
        // A fresh launch with the list path failing covers the load error, separate from the post
        // error above.
        failing("publish/message/list") { launch(BoardActivity::class.java) }
    }
}
