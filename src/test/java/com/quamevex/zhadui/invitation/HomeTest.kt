/*
 * Covers the home screen, search and invitation lists on a screen configured 1200dp high. find
 * walks the tree depth-first for a shown TextView with exactly the given text. tapText climbs from
 * that view to the nearest ancestor with a click listener, so tests tap rows by their visible
 * text. started pops the next activity Robolectric recorded as started, so each call consumes one
 * start and gives null when none is left. The tests follow tag lists into details, banner and
 * recommendation taps, search history, empty results, and voice playback stopping when the card
 * pager is dragged.
 */
package com.quamevex.zhadui.invitation

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams.imgUrl
import com.quamevex.zhadui.R
import com.quamevex.zhadui.host.AppHost
import com.quamevex.zhadui.module.SearchActivity
import com.quamevex.zhadui.module.board.BoardActivity
import com.quamevex.zhadui.module.im.MessageActivity
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.invitation.InvitationActivity
import com.quamevex.zhadui.module.invitation.InvitationListActivity
import com.quamevex.zhadui.module.invitation.NewInvitationActivity
import com.quamevex.zhadui.module.user.UserInfoActivity
import com.quamevex.zhadui.module.webview.WebViewActivity
import com.quamevex.zhadui.stub.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** Home, search and the invitation lists. */
@Config(qualifiers = "h1200dp")
class HomeTest : AppTest() {
    /**
     * Only shown views match, so a hidden view with the same text is skipped; null comes back when
     * nothing matches.
     */
    private fun View.find(text: String): View? = if (this is TextView && this.text.toString() == text && isShown) this
    else (this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { g.getChildAt(it).find(text) }.firstOrNull() }

    /** Taps the shown text, or the row holding it. */
    private fun Activity.tapText(text: String) {
        var v = window.decorView.find(text)!!
        // The matched text view itself is often not clickable, so the climb reaches the row or
        // button holding it.
        while (!v.hasOnClickListeners()) v = v.parent as View
        tap(v)
    }

    private fun started() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun homeTagListOpensTheDetail() {
        signIn("1")
        val home = launch(HomeActivity::class.java)
        waitUntil { "一起流汗一起嗨" in text(home) }
        // The dot depends on the signed-in user's data: visible for user 1 here, gone for user 3
        // in the next test.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.unread_dot).visibility)
        home.tapText("运动")
        val list = next(InvitationListActivity::class.java)
        waitUntil { "周末去佘山爬山，有人一起吗？" in text(list) }
        // The tag list is filtered, so an invitation from another tag must not show.
        assertFalse("西湖边" in text(list))
        list.tapText("周末去佘山爬山，有人一起吗？")
        val detail = next(InvitationActivity::class.java)
        waitUntil { "全部评论(2)" in text(detail) }
    }

    @Test
    fun homeBannersRecommendationsAndBar() {
        signIn("3")
        val home = launch(HomeActivity::class.java)
        waitUntil { "一起流汗一起嗨" in text(home) }
        assertEquals(View.GONE, home.findViewById<View>(R.id.unread_dot).visibility)
        val pages = home.findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewGroup
        // The second banner page starts nothing; the first opens the web view with its link in the
        // URL extra.
        tap(pages.getChildAt(1))
        assertNull(started())
        tap(pages.getChildAt(0))
        assertEquals("http://127.0.0.1:18080/protocol.html", started().getStringExtra(WebViewActivity.URL))
        // The first recommended activity and the first recommended user each pass their id as the
        // "id" extra.
        tap(home.findViewById<RecyclerView>(R.id.rv_activity).getChildAt(0))
        assertEquals("13", started().getStringExtra("id"))
        tap(home.findViewById<RecyclerView>(R.id.rv_user).getChildAt(0))
        assertEquals("1", started().getStringExtra("id"))
        // Each control starts its screen; started() consumes each start, so every check sees only
        // the latest tap's activity.
        for ((id, cls) in listOf(R.id.iv_avatar to BoardActivity::class, R.id.ll_add to NewInvitationActivity::class,
                R.id.ll_mine to UserInfoActivity::class, R.id.ll_message to MessageActivity::class)) {
            tap(home.findViewById(id))
            assertEquals(cls.java.name, started().component!!.className)
        }
    }

    @Test
    fun failedHomeAndListRequestsToast() {
        signIn("1")
        failing("app/home/info") { launch(HomeActivity::class.java) }
        failing("activity/list") { launch(InvitationListActivity::class.java, Intent().putExtra("keyword", "爬山")) }
    }

    private fun openSearch(): SearchActivity {
        signIn("1")
        // Launching through AppHost with permissions granted goes through the normal start path to
        // home.
        AppHost.allowPermissions(AppHost.launchApp())
        next(HomeActivity::class.java).tapText("搜索")
        return next(SearchActivity::class.java)
    }

    @Test
    fun searchOpensTheListAndKeepsTheHistory() {
        var search = openSearch()
        // The starting words show without a clear-history control, which appears once a search has
        // been stored.
        assertTrue(text(search).contains("爬山\n探店\n电影"))
        assertFalse("清空历史" in text(search))
        // The padding spaces are trimmed, as the history entry tapped later holds the bare
        // keyword.
        search.findViewById<EditText>(R.id.et_search).setText(" 佘山 ")
        search.tapText("搜索")
        val found = next(InvitationListActivity::class.java)
        waitUntil { "周末去佘山爬山，有人一起吗？" in text(found) }
        search = launch(SearchActivity::class.java)
        // A history entry starts the list with the keyword extra; started() only reads that start
        // without opening the list.
        search.tapText("佘山")
        assertEquals("佘山", started().getStringExtra("keyword"))
        search.tapText("探店")
        val list = next(InvitationListActivity::class.java)
        waitUntil { "西湖边新开的面馆，组队探店" in text(list) }
        // Clearing the history removes the stored keyword from a freshly launched search screen.
        search.tapText("清空历史")
        assertFalse("佘山" in text(launch(SearchActivity::class.java)))
    }

    @Test
    fun emptyKeywordAndEmptyList() {
        val search = openSearch()
        search.tapText("搜索")
        assertEquals("请输入关键词", toast())
        // An empty keyword only toasts and starts nothing.
        assertNull(started())
        search.findViewById<EditText>(R.id.et_search).setText("潜水")
        search.tapText("搜索")
        val list = next(InvitationListActivity::class.java)
        waitUntil { list.findViewById<View>(R.id.empty_view).isShown }
        // Tapping the empty view finishes the list and starts the new-invitation screen.
        tap(list.findViewById(R.id.empty_view))
        assertTrue(list.isFinishing)
        assertEquals(NewInvitationActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun swipingStopsTheCardsVoice() {
        signIn("1")
        // Giving activity 13 an audio URL, and the media player a 5000 ms duration, lets its card
        // play voice.
        BackendServer.data().getAsJsonObject("activities").getAsJsonObject("13").addProperty("audio", "${imgUrl}v.mp3")
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
        val list = launch(InvitationListActivity::class.java, Intent().putExtra("keyword", "上海"))
        val vp = list.findViewById<ViewPager>(R.id.vp)
        waitUntil { vp.childCount == 2 }
        // The card is picked by its text among the two pager children rather than by child index.
        val anim = (0 until 2).map { vp.getChildAt(it) }.first { it.find("周六晚上看电影，差两个人") != null }.findViewById<View>(R.id.recorder_anima)
        tap(anim.parent as View)
        // A playing card's recorder view has an AnimationDrawable background; it must be gone once
        // the drag ends and the looper settles.
        assertTrue(anim.background is AnimationDrawable)
        vp.beginFakeDrag()
        vp.fakeDragBy(-50f)
        vp.endFakeDrag()
        settle()
        assertFalse(anim.background is AnimationDrawable)
    }
}
