/*
 * Tests the profile screen as seen by visitors and by its owner, along with the profile editor,
 * the follow and fan lists, and signing out, checked against BackendServer, StorageServer and IM
 * SDK state. profile() launches UserInfoActivity for an id, where null means the signed-in user's
 * own profile, and waits for a known text, so every test starts from a loaded profile. Editing
 * reuses avatar(), pick() and dialogButton() from the registration tests. addPhotos hands album
 * choices in through the static AlbumActivity callback. Saved values are checked through user(),
 * which reads BackendServer's JSON for one user.
 */
package com.quamevex.zhadui.user

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonPrimitive
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams.imgUrl
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.host.AppHost
import com.quamevex.zhadui.module.PhViewActivity
import com.quamevex.zhadui.module.account.LoginActivity
import com.quamevex.zhadui.module.im.ChatActivity
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.invitation.InvitationActivity
import com.quamevex.zhadui.module.user.EditUserInfoActivity
import com.quamevex.zhadui.module.user.FollowsActivity
import com.quamevex.zhadui.module.user.UserInfoActivity
import com.quamevex.zhadui.stub.BackendServer
import com.quamevex.zhadui.stub.StorageServer
import com.quamevex.zhadui.utils.LoginUtils
import com.quamevex.zhadui.utils.SPUtil
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowInstrumentation

class UserInfoTest : AppTest() {

    /**
     * Waiting for a known piece of text means the profile has rendered before any assertion runs.
     */
    private fun profile(id: String?, shows: String) =
        launch(UserInfoActivity::class.java, Intent().putExtra("id", id)).also { a -> waitUntil { shows in text(a) } }

    /**
     * Opens the settings dialog from the gear icon and taps the entry with this id, such as edit
     * or logout.
     */
    private fun UserInfoActivity.setting(id: Int) {
        tap(findViewById(R.id.iv_setting))
        dialogButton(this, id)
    }

    /**
     * The editor gets the current userInfo as an extra, so it starts from whatever signIn stored.
     */
    private fun editor() = launch(EditUserInfoActivity::class.java, Intent().putExtra("userInfo", ZDApplication.getInstance().userInfo))

    /** Adds photos to the profile from the album, as the editor's add button does. */
    private fun addPhotos(e: EditUserInfoActivity, vararg names: String) {
        tap(e.findViewById(R.id.add_image))
        // Consumes the album intent. Each name becomes a cache file holding the seed PNG, and the
        // album result is delivered through the callback.
        started()
        AlbumActivity.sResult.onAction(names.mapTo(ArrayList()) { AlbumFile().apply { path = photo(e, it) } })
    }

    @Test
    fun followsAnotherUserAndOpensTheChat() {
        signIn("3")
        val a = profile("1", "小林")
        // User 1 as user 3 sees them: profile fields, one follow and one fan, the follow button
        // and an invitation card.
        for (s in listOf("周末爱爬山", "城市：上海市", "年龄：26", "职业：设计师", "星座：双子座", "关注1", "粉丝1", "+关注", "周六晚上看电影"))
            assertTrue(s, s in text(a))
        // Both the verification view and a right-hand drawable on the name must show for this
        // user.
        assertTrue(a.findViewById<View>(R.id.iv_auth).isShown && a.findViewById<TextView>(R.id.tv_name).compoundDrawables[2] != null)
        tap(a.findViewById(R.id.btn_follow))
        waitUntil { a.text<TextView>(R.id.btn_follow) == "已关注" }
        // The follow is recorded in BackendServer as user 3's follows list holding "1".
        assertEquals("[\"1\"]", user("3")["follows"].toString())
        tap(a.findViewById(R.id.ll_chat))
        assertTrue("小林" in text(next(ChatActivity::class.java)))
    }

    @Test
    fun editsOwnProfile() {
        signIn("1")
        val p = profile(null, "小林")
        p.setting(R.id.edit)
        val e = next(EditUserInfoActivity::class.java)
        val fields = listOf(R.id.et_nickname, R.id.tv_age, R.id.tv_city, R.id.tv_career, R.id.tv_constellation, R.id.et_signature)
        assertEquals("小林 26 上海市 设计师 双子座 周末爱爬山", fields.joinToString(" ") { e.text<TextView>(it) })
        // In order, the test replaces the avatar, adds new.png and deletes row 0 of the grid. The
        // saved image_info keeps pink.png and new.png, so row 0 held the other earlier photo.
        val avatar = avatar(e, R.id.ll_head, R.id.album)
        addPhotos(e, "new.png")
        waitUntil { StorageServer.objects().containsKey("type-image/new.png") }
        tap(e.findViewById<RecyclerView>(R.id.rv).getChildAt(0).findViewById(R.id.iv_delete))
        e.findViewById<EditText>(R.id.et_nickname).setText("林林")
        // Age index 4 gives 22, since the wheel starts at 18. Constellation index 0 gives 白羊座. The
        // city picker keeps its defaults, 江苏省 无锡市.
        pick(e, R.id.ll_age, 4)
        pick(e, R.id.ll_constellation, 0)
        pick(e, R.id.ll_city)
        tap(e.findViewById(R.id.btn_submit))
        waitUntil { e.isFinishing }
        val u = user("1")
        assertEquals("林林 22 白羊座 江苏省 无锡市 $imgUrl$avatar ${imgUrl}type-image/pink.png,${imgUrl}type-image/new.png",
            listOf("nickname", "age", "constellation", "province", "city", "avatar", "image_info").joinToString(" ") { u[it].asString })
        assertEquals("林林", ZDApplication.getInstance().userInfo.nickname)
        // The new nickname must also reach the IM self profile under Tag_Profile_IM_Nick.
        waitUntil { TIMFriendshipManager.getInstance().querySelfProfile()["Tag_Profile_IM_Nick"] == "林林" }
        // Resuming the earlier profile screen by hand makes it reload and show the new name.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(p)
        waitUntil { "林林" in text(p) }
    }

    @Test
    fun aNewPhotoRemovedBeforeSavingIsNotSaved() {
        signIn("2")
        val e = editor()
        addPhotos(e, "kept.png", "dropped.png")
        val rv = e.findViewById<RecyclerView>(R.id.rv)
        // Both uploads must be stored and both rows laid out before row 1, dropped.png, is
        // deleted.
        waitUntil { StorageServer.objects().containsKey("type-image/dropped.png") && rv.childCount == 2 }
        settle()
        tap(rv.getChildAt(1).findViewById(R.id.iv_delete))
        tap(e.findViewById(R.id.btn_submit))
        waitUntil { e.isFinishing }
        // Only kept.png is saved, so a photo that was uploaded but deleted before submit is left
        // out.
        assertEquals("${imgUrl}type-image/kept.png", user("2")["image_info"].asString)
    }

    @Test
    fun removingEveryPhotoClearsThem() {
        signIn("1")
        val e = editor()
        val rv = e.findViewById<RecyclerView>(R.id.rv)
        // Counts down from two rows, deleting row 0 each time the list shows n rows.
        for (n in 2 downTo 1) {
            waitUntil { rv.childCount == n }
            tap(rv.getChildAt(0).findViewById(R.id.iv_delete))
        }
        tap(e.findViewById(R.id.btn_submit))
        waitUntil { e.isFinishing }
        // With every photo removed, image_info is saved as an empty string.
        assertEquals("", user("1")["image_info"].asString)
    }

    @Test
    fun failedRequestsAndUploadsToastAndEndTheLoading() {
        signIn("1")
        // The failing blocks each cover one request: loading another profile, following, deleting
        // an invitation card, and loading the follow list.
        failing("user/center") { launch(UserInfoActivity::class.java, Intent().putExtra("id", "2")) }
        // User 1 already follows user 2, so the profile shows 已关注 and the tap is an unfollow.
        val other = profile("2", "已关注")
        failing("user/follow") { tap(other.findViewById(R.id.btn_follow)) }
        val own = profile(null, "周六晚上看电影")
        failing("activity/delete") { tap(own.findViewById<ViewPager>(R.id.vp).findViewById(R.id.del)) }
        failing("follow/list") { launch(FollowsActivity::class.java, Intent().putExtra("type", "0")) }
        val e = editor()
        val failed = "上传失败，请稍后重试或联系管理员"
        failing("type-image/", toast = failed) { avatar(e, R.id.ll_head, R.id.album, stored = false) }
        failing("type-image/", toast = failed) { addPhotos(e, "new.png") }
        // Neither failed upload may leave the loading dialog showing.
        assertFalse(e.progressDialog.isShowing)
        // The update request and the user-info request fail in turn, and the editor must stay
        // open.
        for (path in listOf("user/center/update", "user/info")) failing(path) { tap(e.findViewById(R.id.btn_submit)) }
        assertFalse(e.isFinishing)
    }

    @Test
    fun signsOutAndStartsAtLogin() {
        signIn("1")
        LoginUtils.updateIM()
        val home = launch(HomeActivity::class.java)
        tap(home.findViewById(R.id.ll_mine))
        val p = next(UserInfoActivity::class.java)
        // Both the profile and an IM login as "1" must be in place before logout. The later null
        // check therefore shows that logout cleared the IM login.
        waitUntil { "小林" in text(p) && TIMManager.getInstance().loginUser == "1" }
        p.setting(R.id.logout)
        // Logout asks for confirmation in an AlertDialog, and the positive button confirms.
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否确认退出", shadowOf(alert).message)
        tap(alert.getButton(AlertDialog.BUTTON_POSITIVE))
        // Home and profile both finish, and the stored userInfo keeps no token. A fresh launch
        // with permissions granted then lands on LoginActivity.
        assertTrue(home.isFinishing && p.isFinishing)
        assertNull((SPUtil.getObject(p, "userInfo") as UserInfo).token)
        assertNull(TIMManager.getInstance().loginUser)
        AppHost.allowPermissions(AppHost.launchApp())
        next(LoginActivity::class.java)
    }

    @Test
    fun visitorOpensPhotosAndUnfollowsWhichBlocksTheChat() {
        signIn("2")
        val a = profile("1", "已关注")
        // Row 1 of the photo grid opens the viewer with index 1 and the full URL list, whose
        // second entry is pink.png.
        tap(a.findViewById<RecyclerView>(R.id.rv).getChildAt(1).findViewById(R.id.iv))
        val viewer = started()
        assertEquals(PhViewActivity::class.java.name, viewer.component!!.className)
        assertEquals("1 ${imgUrl}type-image/pink.png", "${viewer.getIntExtra("index", 0)} ${viewer.getStringArrayListExtra("urlList")!![1]}")
        // User 2 already follows user 1, so the tap unfollows. The button returns to +关注 and the
        // follows list becomes empty.
        tap(a.findViewById(R.id.btn_follow))
        waitUntil { a.text<TextView>(R.id.btn_follow) == "+关注" }
        assertEquals("[]", user("2")["follows"].toString())
        tap(a.findViewById(R.id.ll_chat))
        // Without a follow, the chat entry only toasts and opens nothing.
        assertEquals("请先关注才能私聊", toast())
    }

    @Test
    fun ownProfileOffersVerificationDeletesCardsAndEditingNeedsANickname() {
        signIn("1")
        val a = profile(null, "周六晚上看电影")
        // On the own profile both the follow button and the chat entry are hidden.
        assertFalse(a.findViewById<View>(R.id.btn_follow).isShown || a.findViewById<View>(R.id.ll_chat).isShown)
        tap(a.findViewById(R.id.ll_auth))
        assertTrue("申请认证" in text(a))
        // Deleting the only card starts a new UserInfoActivity in its empty state and finishes the
        // old one. Activity 13 is removed from BackendServer.
        tap(a.findViewById<ViewPager>(R.id.vp).findViewById(R.id.del))
        waitUntil { toast() == "删除成功" }
        val again = next(UserInfoActivity::class.java)
        waitUntil { again.findViewById<View>(R.id.ll_empty).isShown }
        assertTrue(a.isFinishing && !BackendServer.data().getAsJsonObject("activities").has("13"))
        // Submits a new invitation straight through the API, then resumes the screen by hand so it
        // reloads and replaces the empty state with the new card.
        Api.getInstance().service.submitInvitation(hashMapOf("content" to "周日骑行", "location" to "观前街", "tag" to "运动",
            "validity_period" to "1天", "image" to "${imgUrl}type-image/pink.png")).blockingFirst()
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(again)
        waitUntil { "周日骑行" in text(again) && !again.findViewById<View>(R.id.ll_empty).isShown }
        val e = editor()
        // A nickname of one space counts as empty, so saving is refused.
        e.findViewById<EditText>(R.id.et_nickname).setText(" ")
        tap(e.findViewById(R.id.btn_submit))
        assertEquals("昵称不得为空", toast())
        assertFalse(e.isFinishing)
    }

    @Test
    fun followListsOpenProfilesAndNewestInvitations() {
        signIn("1")
        // Adding "1" to user 3's follows gives user 1 one more fan for the fans list checked at
        // the end.
        user("3").getAsJsonArray("follows").add(JsonPrimitive("1"))
        val f = launch(FollowsActivity::class.java, Intent().putExtra("type", "0"))
        waitUntil { "阿紫" in text(f) }
        // Type "0" is the follows list. It shows each followed user's newest invitation time and
        // does not include 大鹏.
        assertTrue("我的关注" in text(f) && "2024-05-01 09:30创建了活动" in text(f) && "大鹏" !in text(f))
        // Row 0 opens invitation 11 from its activity area and user 2 from its user area.
        val row = f.findViewById<RecyclerView>(R.id.rv).getChildAt(0)
        tap(row.findViewById(R.id.ll_activity))
        assertEquals(InvitationActivity::class.java.name + " 11", started().let { "${it.component!!.className} ${it.getStringExtra("id")}" })
        tap(row.findViewById(R.id.ll_user))
        assertEquals(UserInfoActivity::class.java.name + " 2", started().let { "${it.component!!.className} ${it.getStringExtra("id")}" })
        // Type "1" is the fans list, which holds both 大鹏 and 阿紫.
        val fans = launch(FollowsActivity::class.java, Intent().putExtra("type", "1"))
        waitUntil { "大鹏" in text(fans) }
        assertTrue("我的粉丝" in text(fans) && "阿紫" in text(fans))
    }
}
