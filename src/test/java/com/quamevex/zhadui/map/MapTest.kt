/*
 * Checks the map place picker in five ways: it centres on the device fix, lists nearby places,
 * searches only within one city, hands the chosen point back to the new-invitation form, and shows
 * a given point with search hidden. deviceAt writes static fields of LocationClient that other
 * tests also read, so the @After method puts them back at a fixed point in 苏州 after every test.
 * Results are read from the title bar, the activity's text and the RecyclerView rows. For the
 * given point they come from private fields of BaiduMap, reached by reflection.
 */
package com.quamevex.zhadui.map

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.baidu.location.LocationClient
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.quamevex.zhadui.AppTest
import com.quamevex.zhadui.Constants.StaticParams
import com.quamevex.zhadui.R
import com.quamevex.zhadui.host.AppHost
import com.quamevex.zhadui.module.BaiduMapActivity
import com.quamevex.zhadui.module.invitation.NewInvitationActivity
import com.quamevex.zhadui.module.launcher.WelcomeActivity
import com.quamevex.zhadui.utils.SPUtil
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MapTest : AppTest() {
    /** Puts the device, as the location stand-in reports it, at this point. */
    private fun deviceAt(latitude: Double, longitude: Double, city: String?, province: String?) {
        LocationClient.latitude = latitude
        LocationClient.longitude = longitude
        LocationClient.city = city
        LocationClient.province = province
    }

    /**
     * Runs after each test, so a device moved to 杭州 does not leak into tests that expect 苏州.
     */
    @After
    fun backToSuzhou() = deviceAt(31.3140, 120.6310, "苏州市", "江苏省")

    @Test
    fun picksAPlaceBySuggestionForANewInvitation() {
        deviceAt(30.2475, 120.1560, "杭州市", "浙江省")
        signIn("1")
        // Runs the welcome flow with permissions granted, and waits for the cached time list, so
        // the common info is stored before NewInvitationActivity opens.
        AppHost.allowPermissions(launch(WelcomeActivity::class.java))
        waitUntil { SPUtil.getObject(null, StaticParams.COMMON_INFO_TIME) is List<*> }
        val inv = launch(NewInvitationActivity::class.java)
        tap(inv.findViewById(R.id.ll_address))
        // Tapping the address row of the form is expected to open BaiduMapActivity.
        val map = next(BaiduMapActivity::class.java)
        val rv = map.findViewById<RecyclerView>(R.id.rv)
        // The fix (杭州, by 西湖) centres the map: its address is the title, the places near it are listed.
        waitUntil { map.titleBar.title == "浙江省杭州市西湖区龙井路1号" && rv.childCount > 1 }
        // The regex pins the first row's layout in three parts: the name, a line with any metre
        // count and the address, then the next place's name. Passing text(map) as the message
        // prints the whole screen text if the check fails.
        assertTrue(text(map), text(map).contains(Regex("西湖风景名胜区\n距离\\d+米 \\| 浙江省杭州市西湖区龙井路1号\n河坊街\n")))
        // Row 1 is 河坊街, so the title moves to its address.
        tap(rv.getChildAt(1))
        waitUntil { map.titleBar.title == "浙江省杭州市上城区河坊街" }
        // Suggestions come from the device's city only (寒山寺 is in 苏州).
        val search = map.findViewById<TextView>(R.id.et_search)
        search.requestFocus()
        search.text = "寺"
        // Both the adapter count and the laid-out rows must be 1, so the single suggestion is on
        // screen before it is read.
        waitUntil { rv.adapter!!.itemCount == 1 && rv.childCount == 1 }
        assertEquals("灵隐寺", rv.getChildAt(0).findViewById<TextView>(R.id.poi_name).text.toString())
        tap(rv.getChildAt(0))
        waitUntil { map.titleBar.title == "浙江省杭州市西湖区法云弄1号" }
        // Touching the map shows the places (now around 灵隐寺) again.
        map.findViewById<MapView>(R.id.mapView).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        waitUntil { text(map).contains("灵隐寺\n距离0米 | 浙江省杭州市西湖区法云弄1号") }
        // right_layout confirms the choice, which finishes the map with result code 100 and the
        // point as string extras.
        tap(map.findViewById(R.id.right_layout))
        assertTrue(map.isFinishing)
        val result = shadowOf(map).resultIntent
        assertEquals(100, shadowOf(map).resultCode)
        assertEquals("30.246 120.108", result.getStringExtra("latitude") + " " + result.getStringExtra("longitude"))
        // Feeds the same result back to the form as if the map returned, which fills tv_address
        // with the chosen address.
        shadowOf(inv).receiveResult(map.intent, 100, result)
        assertEquals("浙江省杭州市西湖区法云弄1号", inv.findViewById<TextView>(R.id.tv_address).text.toString())
    }

    @Test
    fun aFixWithoutAnAddressKeepsTheDefaultCity() {
        // The fix is in 杭州 but city and province are null, so searching "寺" finds 寒山寺 from the
        // default city instead of 灵隐寺.
        deviceAt(30.2475, 120.1560, null, null)
        val map = launch(BaiduMapActivity::class.java)
        val rv = map.findViewById<RecyclerView>(R.id.rv)
        waitUntil { map.titleBar.title.isNotEmpty() }
        val search = map.findViewById<TextView>(R.id.et_search)
        search.requestFocus()
        search.text = "寺"
        waitUntil { rv.childCount == 1 }
        assertEquals("寒山寺", rv.getChildAt(0).findViewById<TextView>(R.id.poi_name).text.toString())
    }

    @Test
    fun showsAGivenPoint() {
        // The point is passed as string extras, in the same form the picker returns it.
        val map = launch(BaiduMapActivity::class.java, Intent().putExtra("latitude", "30.246").putExtra("longitude", "120.108"))
        val baiduMap = map.findViewById<MapView>(R.id.mapView).map
        // markers and position are private, so they are read by reflection. single() also asserts
        // there is exactly one marker.
        val markers = BaiduMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(baiduMap) as List<*>
        val marker = markers.single()!!.javaClass.getDeclaredField("position").apply { isAccessible = true }.get(markers[0]) as LatLng
        // Both the marker and the map centre must be exactly the given point.
        for (p in listOf(marker, baiduMap.mapStatus.target)) assertEquals("30.246 120.108", "${p.latitude} ${p.longitude}")
        assertEquals(View.GONE, map.findViewById<View>(R.id.ll_search).visibility)
    }
}
