/*
 * Shows a Baidu map in one of two modes, chosen by the launching intent. When latitude and
 * longitude extras are present, it only marks that point. Otherwise it runs a picking mode: the
 * device location centres the map, each finished map move reverse-geocodes the centre into the
 * title and a nearby POI list, and typing in the search box fills the same RecyclerView with
 * suggestions. The list switches between the POI adapter and the search adapter: touching the map
 * brings back POIs, and a suggestion result shows suggestions. Tapping "完成" returns the last
 * picked coordinates and the title text with result code 100.
 */
package com.quamevex.zhadui.module

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.OverlayOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.quamevex.zhadui.R
import com.quamevex.zhadui.ZDApplication
import com.quamevex.zhadui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_map.*

class BaiduMapActivity : BaseActivity() {
    // Built on the application context. Only picking mode starts it, but onDestroy stops it in
    // both modes.
    private val locationClient = LocationClient(ZDApplication.appContext)
    lateinit var poiAdapter: BaseQuickAdapter<PoiInfo, BaseViewHolder>

    // Shared by the initial display, suggestion clicks and POI clicks. Each use overwrites target
    // and zoom before build(). MyLocationListener declares its own local builder instead.
    var builder = MapStatus.Builder()
    // Default city for suggestion requests until a location fix supplies one.
    private var city = "苏州"
    // Kept as strings and null until a map move finishes or a suggestion is clicked. Until then,
    // toString() in the "完成" handler puts the text "null" into the result extras.
    var latitude: String? = null
    var longitude: String? = null
    // Created only in picking mode, which is why onDestroy checks isInitialized before destroying
    // it.
    lateinit var geoCoder: GeoCoder
    // Created lazily on the first focus of the search box.
    lateinit var searchAdapter: BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>
    lateinit var mSuggestionSearch: SuggestionSearch

    override fun layoutContentId(): Int {
        return R.layout.activity_map
    }

    // The map view gets each lifecycle event before the superclass handles it.
    override fun onResume() {
        mapView.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // Location display is turned off before the map view is destroyed. The suggestion search
        // and geocoder are destroyed only if they were created, since they exist only in picking mode.
        mapView.map.isMyLocationEnabled = false
        mapView.onDestroy()
        locationClient.stop()
        if(this::mSuggestionSearch.isInitialized){
            mSuggestionSearch.destroy()
        }
        if (this::geoCoder.isInitialized) {
            geoCoder.destroy()
        }
        super.onDestroy()
    }

    // Picks the mode from the intent. Display mode never creates geoCoder, mSuggestionSearch or
    // the adapters.
    override fun initView() {
        mapView.map.mapType = BaiduMap.MAP_TYPE_NORMAL
        mapView.map.isMyLocationEnabled = true
        titleBar.setRightText("完成")
        titleBar.setRightLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The result is set only when a title view is found; finish() runs either way, so
                // otherwise the activity closes without setting a result.
                if (titleBar.findViewById<View>(R.id.title) != null)
                    setResult(
                        100, Intent().putExtra("latitude", latitude.toString())
                            .putExtra("longitude", longitude.toString())
                            .putExtra("address", (titleBar.findViewById<View>(R.id.title) as TextView).text)
                    )
                finish()
            }

        })
        if (intent.getStringExtra("latitude") != null && intent.getStringExtra("longitude") != null) {
            val latLng = LatLng(
                intent.getStringExtra("latitude")!!.toDouble(),
                intent.getStringExtra("longitude")!!.toDouble()
            )
            builder.target(latLng).zoom(18.0f)
            mapView.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.select_location)
            val options: OverlayOptions = MarkerOptions().icon(bitmap).position(latLng)
            mapView.map.addOverlay(options)
            // In display mode, the centre pin and the search bar are hidden, so the point cannot
            // be changed.
            iv_loc.visibility = View.GONE
            ll_search.visibility = View.GONE
        } else {
            initRv()
            geoCoder = GeoCoder.newInstance()
            geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                override fun onGetGeoCodeResult(result: GeoCodeResult?) {

                }

                override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                    // The address becomes the title, which the "完成" handler returns, and poiList
                    // replaces the POI rows. The list scrolls back to the top only while POIs are
                    // showing, so a visible suggestion list is left alone.
                    titleBar.setTitle(result!!.address)
                    poiAdapter.setNewData(result.poiList)
                    if (rv.adapter == poiAdapter)
                        rv.smoothScrollToPosition(0)
                }

            })
            initLocationOption()
            mapView.map.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
                override fun onMapStatusChangeStart(mapStatus: MapStatus?, reason: Int) {

                }

                override fun onMapStatusChangeStart(mapStatus: MapStatus?) {

                }

                override fun onMapStatusChangeFinish(mapStatus: MapStatus?) {
                    // The map centre becomes the picked point. It is stored before the
                    // reverse-geocode request so that "完成" returns the same point the title will
                    // describe.
                    latitude = mapStatus!!.target.latitude.toString()
                    longitude = mapStatus.target.longitude.toString()
                    // Assigns the float animation to the centre pin after each move.
                    iv_loc.animation = AnimationUtils.loadAnimation(this@BaiduMapActivity, R.anim.iv_float)
                    geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(mapStatus.target))
                }

                override fun onMapStatusChange(mapStatus: MapStatus?) {

                }
            })
            // Any touch-down on the map switches the list back to the POI adapter if suggestions
            // were showing.
            mapView.map.setOnMapTouchListener { event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    if (rv.adapter != poiAdapter)
                        rv.adapter = poiAdapter
                }
            }
            mSuggestionSearch = SuggestionSearch.newInstance()
            mSuggestionSearch.setOnGetSuggestionResultListener(object : OnGetSuggestionResultListener {
                override fun onGetSuggestionResult(result: SuggestionResult?) {
                    // Suggestions with no coordinate (pt == null) are dropped, since clicking one
                    // reads item.pt.
                    if (!result!!.allSuggestions.isNullOrEmpty()) {
                        result.allSuggestions.removeAll { it.pt == null }
                    }
                    // Setting the data before attaching the adapter means the list never shows
                    // stale rows from an earlier search.
                    searchAdapter.setNewData(result.allSuggestions)
                    rv.adapter = searchAdapter
                }
            })
            et_search.onFocusChangeListener = object : View.OnFocusChangeListener {  //为EditText添加焦点监听
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    if (hasFocus) {
                        // The adapter is created once. Its click listener, however, is set again
                        // on every focus gain, and each time it replaces the previous one.
                        if (!this@BaiduMapActivity::searchAdapter.isInitialized) {
                            searchAdapter =
                                object : BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder>(R.layout.item_map_poi) {
                                    override fun convert(helper: BaseViewHolder, item: SuggestionResult.SuggestionInfo) {
                                        helper.setText(R.id.poi_name, item.key)
                                    }

                                }
                        }
                        rv.adapter = searchAdapter
                        searchAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                            override fun onItemClick(
                                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                                view: View?,
                                position: Int
                            ) {
                                // A suggestion click centres the map on the suggestion's point,
                                // stores its coordinates directly and reverse-geocodes it. This
                                // refreshes the title and the POI data for the chosen place.
                                val item = adapter!!.data[position] as SuggestionResult.SuggestionInfo
                                val latLng = LatLng(item.pt.latitude, item.pt.longitude)
                                builder.target(latLng).zoom(18.0f)
                                mapView.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
                                longitude = item.pt.longitude.toString()
                                latitude = item.pt.latitude.toString()
                                geoCoder.reverseGeoCode(ReverseGeoCodeOption().location(latLng))
                                immShow(false, et_search)
                            }

                        })
                    }
                }
            }
            et_search.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Clearing the box sends no request, so the list keeps the last suggestions.
                    if (TextUtils.isEmpty(s)) return
                    // Suggestions are limited to city, which is the default until the first
                    // location fix updates it.
                    mSuggestionSearch.requestSuggestion(
                        SuggestionSearchOption()
                            .city(city)
                            .keyword(s.toString())
                    )
                }

            })
        }
    }

    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            // Stopping on the first callback makes location a one-shot fix that centres the map
            // once. After that, the map is moved only by the user or by list clicks.
            locationClient.stop()
            val locData = MyLocationData.Builder()
                .accuracy(100f)
                .latitude(location.latitude)
                .longitude(location.longitude)
                .build()
            mapView.map.setMyLocationData(locData)
            // The search city is updated from the fix. Until the first fix arrives, suggestions
            // use the default city, which a fix without an address keeps.
            city = location.city ?: city
            // This local builder shadows the field, so a location fix does not change the target
            // or zoom that other callers build from.
            val builder = MapStatus.Builder()
            builder.target(LatLng(location.latitude, location.longitude)).zoom(18.0f)
            mapView.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
        }
    }

    // Registers the listener and configures the client before start(). requestLocation() then asks
    // for an immediate fix, which MyLocationListener consumes.
    private fun initLocationOption() {
        val option = LocationClientOption()
        val myLocationListener = MyLocationListener()
        locationClient.registerLocationListener(myLocationListener)
        //可选，设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
        //可选，设置返回经纬度坐标类型，bd09ll：百度经纬度坐标
        option.setCoorType("bd09ll")
        // Address data must be requested so that BDLocation.city can be filled; the location
        // listener reads it to set the search city.
        option.setIsNeedAddress(true)
        option.setIsNeedLocationDescribe(true)
        option.setIgnoreKillProcess(true)
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)
        option.SetIgnoreCacheException(false)
        option.setOpenGps(true)
        locationClient.setLocOption(option)
        locationClient.start()
        locationClient.requestLocation()
    }

    // Sets a vertical layout manager, creates the POI adapter if needed, and attaches it, so the
    // POI list is what shows first in picking mode.
    private fun initRv() {
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        if (!this@BaiduMapActivity::poiAdapter.isInitialized) {
            poiAdapter = object : BaseQuickAdapter<PoiInfo, BaseViewHolder>(R.layout.item_map_poi) {
                override fun convert(helper: BaseViewHolder?, item: PoiInfo?) {
                    // The description joins distance and address. For example, a distance of 120
                    // and the address "X" show as "距离120米 | X".
                    helper!!.setText(R.id.poi_name, item!!.name)
                        .setText(R.id.desc, "距离" + item.distance.toString() + "米 | " + item.address)
                }
            }
        }
        // A POI click only animates the map to the POI. Unlike a suggestion click, it neither sets
        // latitude and longitude nor requests a reverse geocode itself.
        poiAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val item = adapter!!.data[position] as PoiInfo
                val latLng = LatLng(item.location.latitude, item.location.longitude)
                builder.target(latLng).zoom(18.0f)
                mapView.map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()))
            }

        })
        rv.adapter = poiAdapter
    }
}
