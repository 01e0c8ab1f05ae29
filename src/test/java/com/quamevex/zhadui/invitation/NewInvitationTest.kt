/*
 * Drives the new-invitation form: place, images, text, tags, period and voice note, then
 * publishing to BackendServer and StorageServer. open lets the welcome screen store the lists the
 * form needs and checks that the rules dialog closes only through its button. images passes the
 * album result straight to its static callback, and place accepts the map's default spot and
 * returns its result by hand. record holds the button while writing known bytes into the recording
 * file. The tests check stored fields, uploaded objects, failures at each publish step and the
 * order of field checks.
 */
package com.quamevex.zhadui.invitation

import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams
import com.quamevex.zhadui.R
import com.quamevex.zhadui.host.AppHost
import com.quamevex.zhadui.module.BaiduMapActivity
import com.quamevex.zhadui.module.invitation.NewInvitationActivity
import com.quamevex.zhadui.module.launcher.WelcomeActivity
import com.quamevex.zhadui.stub.BackendServer
import com.quamevex.zhadui.stub.StorageServer
import com.quamevex.zhadui.utils.SPUtil
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

class NewInvitationTest : AppTest() {
    /**
     * Set by open; every view helper reads from it, so open must run first.
     */
    private lateinit var inv: NewInvitationActivity
    /**
     * Decoded once, then written as each picked image's file and compared with what storage
     * received.
     */
    private val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0)
    /**
     * Written into the recording file so the uploaded voice object can be compared byte for byte.
     */
    private val sound = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112)

    private fun <T : View> v(id: Int): T = inv.findViewById(id)
    /**
     * Taps the i-th laid-out child of the given list, such as a tag or a validity period.
     */
    private fun item(list: Int, i: Int) = tap(v<RecyclerView>(list).getChildAt(i))
    private fun publish() = tap(v(R.id.right_layout))

    /** Signs in 小林, lets the launch save the tag and period lists, opens the screen and reads its rules. */
    private fun open() {
        signIn("1")
        AppHost.allowPermissions(launch(WelcomeActivity::class.java))
        // Waiting until COMMON_INFO_TIME holds a List ensures the launch has stored what the form
        // reads before it opens.
        waitUntil { SPUtil.getObject(null, StaticParams.COMMON_INFO_TIME) is List<*> }
        inv = launch(NewInvitationActivity::class.java)
        val outside = v<View>(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container)
        // A touch outside the dialog and a back press must not close it: afterwards the button
        // still shows and the activity is not finishing.
        outside.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) inv.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
        settle()
        assertTrue(v<View>(R.id.btn).isShown && !inv.isFinishing)
        tap(v(R.id.btn))
        // Only the button dismisses the dialog.
        assertFalse(outside.isShown)
    }

    /** Picks n images in the album. */
    private fun images(n: Int) {
        item(R.id.rv_img, 0)
        // The first image cell starts the album; instead of returning from it, the test calls its
        // result callback.
        assertEquals(AlbumActivity::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
        AlbumActivity.sResult.onAction(ArrayList((1..n).map { i ->
            AlbumFile().apply { path = File(inv.cacheDir, "p$i.png").apply { writeBytes(png) }.path }
        }))
        settle()
    }

    /** Picks the place the map centres on at the device's location. */
    private fun place() {
        tap(v(R.id.ll_address))
        val map = next(BaiduMapActivity::class.java)
        // The title fills in once the map has resolved a place; confirming then sets the map's
        // result.
        waitUntil { map.titleBar.title.isNotEmpty() }
        tap(map.findViewById(R.id.right_layout))
        // The map's result is delivered to the form by hand through receiveResult.
        shadowOf(inv).receiveResult(map.intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
    }

    /** Holds the record button for the given seconds; returns the recorded file. */
    private fun record(seconds: Long): File {
        val button = v<View>(R.id.recorder_button)
        val t = SystemClock.uptimeMillis()
        // The up event reuses this down time so both events belong to one gesture.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Robolectric's MediaRecorder writes nothing: the test puts the sound into the file it records to.
        val voice = inv.cacheDir.listFiles { f -> f.name.endsWith(".m4a") }!!.single().apply { writeBytes(sound) }
        // Advancing the main looper by the given seconds counts the recording time, e.g. 3 seconds
        // gives the 3″ label below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        settle()
        return voice
    }

    @Test
    fun publishesTwoImagesWithAVoiceNote() {
        open()
        place()
        images(2)
        v<TextView>(R.id.tv_content).text = "周六一起去爬山"
        item(R.id.rv_tag, 0)
        item(R.id.rv_tag, 1)
        item(R.id.rv_time, 1)
        val voice = record(3)
        assertEquals(View.VISIBLE, v<View>(R.id.ll_voice).visibility)
        assertEquals("3″", v<TextView>(R.id.recorder_time).text.toString())
        // The player needs a duration for this file; 3000 ms matches the 3-second recording.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        tap(v(R.id.ll_voice))
        assertTrue(v<View>(R.id.recorder_anima).background is AnimationDrawable)
        // After 4 seconds the 3-second clip has ended and the animation is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertFalse(v<View>(R.id.recorder_anima).background is AnimationDrawable)
        publish()
        waitUntil { inv.isFinishing }
        assertEquals("发布成功", toast())
        val a = BackendServer.data().getAsJsonObject("activities").entrySet().last().value.asJsonObject
        val url = StaticParams.imgUrl
        // Tags come from tag rows 0 and 1, the period from row 1, the place and coordinates from
        // the map, and audio is stored under type-voice/ with the recorded file's name.
        assertEquals("1|周六一起去爬山|运动,美食|3天|江苏省苏州市姑苏区观前街|31.314|120.631|3|${url}type-voice/${voice.name}",
            listOf("user_id", "content", "tag", "validity_period", "location", "latitude", "longitude", "audio_second", "audio")
                .joinToString("|") { a[it].asString })
        // Images are stored as full URLs under type-image/ in pick order.
        assertEquals("[\"${url}type-image/p1.png\",\"${url}type-image/p2.png\"]", a["image_list"].toString())
        // Storage keys are the paths after the image URL prefix.
        assertArrayEquals(png, StorageServer.objects()["type-image/p2.png"])
        assertArrayEquals(sound, StorageServer.objects()["type-voice/${voice.name}"])
    }

    @Test
    fun aFailedUploadOrSubmitToastsAndPublishingAgainWorks() {
        open()
        place()
        images(1)
        v<TextView>(R.id.tv_content).text = "喝咖啡"
        item(R.id.rv_tag, 0)
        item(R.id.rv_time, 0)
        record(2)
        // With the token request failing, publishing stops and the dialog goes away; clearing
        // FAILING restores normal replies afterwards.
        BackendServer.FAILING.add("app/oss/token")
        publish()
        waitUntil { !inv.progressDialog.isShowing }
        BackendServer.FAILING.clear()
        val failed = "上传失败，请稍后重试或联系管理员"
        // Image upload, voice upload and submission fail in turn, each with its own toast and with
        // the dialog dismissed.
        for ((path, message) in listOf("type-image/" to failed, "type-voice/" to failed, "publish/activity" to "网络异常，请稍后")) {
            failing(path, toast = message) { publish() }
            assertFalse(inv.progressDialog.isShowing)
        }
        // The pick survives the failures: one image plus the add cell makes two items.
        assertEquals(2, v<RecyclerView>(R.id.rv_img).adapter!!.itemCount)
        // With no request failing, the same form now publishes and finishes.
        publish()
        waitUntil { inv.isFinishing }
    }

    @Test
    fun checksTheFieldsInOrderAndTakesNineImagesAtMost() {
        open()
        publish()
        // The fields are checked in order: address, images, content, tag, then period.
        assertEquals("请选择活动地址", toast())
        place()
        publish()
        assertEquals("请至少选择一张图片", toast())
        images(9)
        // Nine images give nine items, so no add cell remains at the limit.
        assertEquals(9, v<RecyclerView>(R.id.rv_img).adapter!!.itemCount)
        // Blank content counts as empty.
        v<TextView>(R.id.tv_content).text = "  "
        publish()
        assertEquals("请输入活动内容", toast())
        v<TextView>(R.id.tv_content).text = "看电影"
        // A second tap on a tag deselects it, so the tag check fails until a third tap selects it
        // again.
        item(R.id.rv_tag, 3)
        item(R.id.rv_tag, 3)
        publish()
        assertEquals("请选择标签", toast())
        item(R.id.rv_tag, 3)
        publish()
        assertEquals("请选择有效期", toast())
        item(R.id.rv_time, 0)
        record(2)
        tap(v(R.id.del))
        // Deleting the voice makes its row INVISIBLE, and the form then publishes with no audio.
        assertEquals(View.INVISIBLE, v<View>(R.id.ll_voice).visibility)
        publish()
        waitUntil { inv.isFinishing }
        val a = BackendServer.data().getAsJsonObject("activities").entrySet().last().value.asJsonObject
        // Tag row 3 is stored as 电影, period row 0 as 1天, the audio is blank and nine images are
        // listed.
        assertEquals("电影 1天  9", "${a["tag"].asString} ${a["validity_period"].asString} ${a["audio"].asString} ${a["image_list"].asJsonArray.size()}")
    }
}
