/*
 * Tests the registration form that a new user fills in after captcha login: avatar upload,
 * nickname, sex, age and city, submission to BackendServer, and failures along the way. newUser()
 * gives the session a token from a real captcha login, so the form opens with an unregistered
 * user. The top-level helpers after the class are shared with other tests in this package.
 * avatar() runs the whole photo path from dialog through album or camera, crop and upload, and
 * returns the storage key. pick() turns picker wheels, and dialogButton() taps inside the bottom
 * dialog. LocationClient.latitude is static, so each test's starting value is saved and put back
 * afterwards.
 */
package com.quamevex.zhadui.user

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.baidu.location.LocationClient
import com.google.gson.JsonObject
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams.imgUrl
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.data.bean.ThirdUser
import com.quamevex.zhadui.data.bean.UserInfo
import com.quamevex.zhadui.data.remote.Api
import com.quamevex.zhadui.module.invitation.HomeActivity
import com.quamevex.zhadui.module.user.RegisterActivity
import com.quamevex.zhadui.stub.BackendServer
import com.quamevex.zhadui.stub.StorageServer
import com.yalantis.ucrop.UCrop
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.album.app.album.AlbumActivity
import com.yanzhenjie.album.app.camera.CameraActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class RegisterTest : AppTest() {

    /**
     * JUnit builds a new instance for each test, so this holds the value from before the test
     * changed it.
     */
    private val latitude = LocationClient.latitude

    @After
    fun restoreLocation() {
        LocationClient.latitude = latitude
    }

    @Test
    fun registersWithUploadedAvatar() {
        newUser()
        val a = launch(RegisterActivity::class.java)
        // Waiting for the located city means location has finished before the avatar step starts.
        waitUntil { a.text<TextView>(R.id.tv_city) == "苏州市" }
        val shown = a.findViewById<ImageView>(R.id.add_image).drawable
        val key = avatar(a, R.id.add_image, R.id.album)
        // The avatar view must hold a new bitmap, not the placeholder it showed before.
        assertTrue(a.findViewById<ImageView>(R.id.add_image).drawable.let { it is BitmapDrawable && it !== shown })
        // The spaces are trimmed on save: the stored nickname below is 小米.
        a.findViewById<EditText>(R.id.et_nickname).setText(" 小米 ")
        // Sex index 1 gives 女. Age index 7 gives 25, so the age wheel starts at 18, which matches
        // index 0 giving 18 in the next test.
        pick(a, R.id.ll_sex, 1)
        pick(a, R.id.ll_age, 7)
        assertEquals("扎女 25", a.text<TextView>(R.id.tv_sex) + " " + a.text<TextView>(R.id.tv_age))
        tap(a.findViewById(R.id.btn_submit))
        next(HomeActivity::class.java)
        assertTrue(a.isFinishing)
        val u = user("1001")
        // The stored avatar is the image URL prefix followed by the upload key, and register_flag
        // true marks the user as registered.
        assertEquals("小米 女 25 江苏省 苏州市 $imgUrl$key true", listOf("nickname", "sex", "age", "province", "city",
            "avatar", "register_flag").joinToString(" ") { u[it].asString })
        // The stored bytes equal the seed PNG because avatar() writes exactly those bytes into the
        // crop output.
        assertArrayEquals(seedPng(), StorageServer.objects()[key])
        assertEquals("小米", ZDApplication.getInstance().userInfo.nickname)
    }

    @Test
    fun checksTheFormInOrderAndTakesTheCityFromThePicker() {
        // A NaN latitude leaves the form without a located city, so the city check is reached and
        // the city has to come from the picker.
        LocationClient.latitude = Double.NaN
        newUser()
        val a = launch(RegisterActivity::class.java)
        tap(a.findViewById(R.id.add_image))
        // Cancelling the avatar dialog leaves the avatar unset, so the first submit fails on it.
        dialogButton(a, R.id.cancel)
        waitUntil { a.window.decorView.findViewById<View>(R.id.cancel) == null }
        // Each submit toasts the first missing field in the order avatar, nickname, sex, age,
        // city. The step with the same index then fills that field, so the final submit goes
        // through.
        val steps = listOf<() -> Unit>(
            { avatar(a, R.id.add_image, R.id.camera) },
            { a.findViewById<EditText>(R.id.et_nickname).setText("小米") },
            { pick(a, R.id.ll_sex, 0) },
            { pick(a, R.id.ll_age, 0) },
            { pick(a, R.id.ll_city) })
        for ((i, message) in listOf("请上传头像", "请输入昵称", "请输入性别", "请输入年龄", "请输入城市").withIndex()) {
            tap(a.findViewById(R.id.btn_submit))
            assertEquals(message, toast())
            steps[i]()
        }
        tap(a.findViewById(R.id.btn_submit))
        next(HomeActivity::class.java)
        val u = user("1001")
        // The city picker was confirmed without turning its wheels, so its defaults give 江苏省 无锡市.
        assertEquals("男 18 江苏省 无锡市", listOf("sex", "age", "province", "city").joinToString(" ") { u[it].asString })
    }

    @Test
    fun failuresToastAndEndTheLoading() {
        newUser()
        val a = launch(RegisterActivity::class.java)
        waitUntil { a.text<TextView>(R.id.tv_city) == "苏州市" }
        // stored = false keeps avatar() from waiting for an object the failed upload never stores.
        // The loading dialog must be closed afterwards.
        failing("type-image/", toast = "上传失败，请稍后重试或联系管理员") { avatar(a, R.id.add_image, R.id.album, stored = false) }
        assertFalse(a.progressDialog.isShowing)
        avatar(a, R.id.add_image, R.id.album)
        a.findViewById<EditText>(R.id.et_nickname).setText("小米")
        pick(a, R.id.ll_sex, 1)
        pick(a, R.id.ll_age, 7)
        // The register request and the user-info request each fail in turn, and the form must stay
        // open.
        for (path in listOf("user/register", "user/info")) failing(path) { tap(a.findViewById(R.id.btn_submit)) }
        assertFalse(a.isFinishing)
    }

    @Test
    fun aSocialAccountWithoutGenderIsAskedForIt() {
        newUser()
        // The social account has a nickname and an avatar but null in its third field. Submitting
        // with only the age picked therefore toasts the sex prompt.
        val a = launch(RegisterActivity::class.java, Intent().putExtra("thirdUser", ThirdUser("小雨", imgUrl + "seed/green.png", null, "wechat", "wx-union-new")))
        waitUntil { a.text<TextView>(R.id.tv_city) == "苏州市" }
        pick(a, R.id.ll_age, 7)
        tap(a.findViewById(R.id.btn_submit))
        assertEquals("请输入性别", toast())
    }

    /** A phone signed in for the first time, as the captcha login leaves it before registering. */
    private fun newUser() {
        // The captcha is sent and then read back from BackendServer for the same number.
        // blockingFirst makes both calls finish before the next line.
        val api = Api.getInstance().service
        api.sendCaptcha("13900000009").blockingFirst()
        val token = api.captchaLogin("13900000009", BackendServer.smsCode("13900000009"), null, null).blockingFirst()
        // Only the token is set, so the user has no profile yet.
        ZDApplication.getInstance().userInfo = UserInfo(token = token.data!!.token)
    }
}

/**
 * Generic over the TextView subclass, so EditText fields can be read the same way.
 */
internal fun <T : TextView> Activity.text(id: Int) = findViewById<T>(id).text.toString()

/**
 * Returns the live JSON object, so edits made by the app, or made here, show up in later reads.
 */
internal fun user(id: String): JsonObject = BackendServer.data().getAsJsonObject("users").getAsJsonObject(id)

/**
 * The !! fails at once if the seed image is not in StorageServer.
 */
internal fun seedPng(): ByteArray = StorageServer.objects()["seed/blue.png"]!!

/** A photo on the device, as the album or camera hands it over. */
internal fun photo(a: Activity, name: String) = File(a.cacheDir, name).apply { writeBytes(seedPng()) }.path

/** The next activity the app asked for (not launched): an outside screen the test answers. */
internal fun AppTest.started(): Intent {
    // Takes a single intent, waiting until one is queued. Each call consumes it from the shadow's
    // queue.
    var intent: Intent? = null
    waitUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
    return intent!!
}

/** Opens the avatar dialog, takes a photo or picks one, crops it as uCrop would; answers the uploaded key. */
internal fun AppTest.avatar(a: Activity, opener: Int, source: Int, stored: Boolean = true): String {
    // The photo file is written first, so the album or camera result points to real bytes.
    val photo = photo(a, "photo.png")
    tap(a.findViewById(opener))
    dialogButton(a, source)
    // Consumes the album or camera intent from the dialog. The chosen photo is then handed in
    // through that screen's static sResult callback, not as an activity result.
    started()
    if (source == R.id.album) AlbumActivity.sResult.onAction(arrayListOf(AlbumFile().apply { path = photo }))
    else CameraActivity.sResult.onAction(photo)
    // The next queued intent is the crop request, and its output URI is where the cropped file is
    // expected.
    val out = started().getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)!!
    File(out.path!!).writeBytes(seedPng())
    shadowOf(a).callOnActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out))
    // The upload key is the type-image/ prefix followed by the crop output's file name.
    val key = "type-image/" + out.lastPathSegment
    if (stored) waitUntil { StorageServer.objects().containsKey(key) }
    settle()
    return key
}
/** Taps a button of the DialogPlus dialog once it shows. */
internal fun AppTest.dialogButton(a: Activity, id: Int) {
    waitUntil { a.window.decorView.findViewById<View>(id) != null }
    tap(a.window.decorView.findViewById(id))
}

/** Opens a picker, turns its wheels to the given indexes (or leaves them) and confirms. */
internal fun AppTest.pick(a: Activity, opener: Int, vararg index: Int) {
    // The latest dialog is recorded before the tap, so the wait below sees the picker as a new
    // dialog even if an older picker is still the latest.
    val before = ShadowDialog.getLatestDialog()
    tap(a.findViewById(opener))
    waitUntil { ShadowDialog.getLatestDialog() !== before }
    val root = ShadowDialog.getLatestDialog().window!!.decorView
    // Wheels are found by the tags options1, options2 and so on, so index i sets wheel i+1. With
    // no indexes, the wheels keep their current values.
    index.forEachIndexed { i, v -> root.findViewWithTag<NumberPicker>("options${i + 1}").value = v }
    tap(root.findViewWithTag("submit"))
}
