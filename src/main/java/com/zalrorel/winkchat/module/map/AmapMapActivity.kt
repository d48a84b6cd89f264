/*
 * Shows a static map image and address for coordinates passed in the intent, and offers a bottom
 * dialog for handing that location to an installed navigation app. onCreate copies the LAT, LNG
 * and ADDRESS extras into lat, lng and the building label, and the navigation listeners read them
 * back later. The dialog field holds the one open bottom dialog: showMapNav replaces it, and the
 * listeners dismiss and clear it.
 */
package com.zalrorel.winkchat.module.map

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.amap_activity.*

@Deprecated("需求已经砍掉 暂且保留")
class AmapMapActivity : BaseActivity() {

    //弹框例子
    var dialog: AlertDialog? = null

    // Set from the intent in onCreate, then used by both the map image request and the navigation
    // listeners.
    var lat: Double = 0.0
    var lng: Double = 0.0

    companion object {
        @JvmStatic
        val LAT = "LAT"
        @JvmStatic
        val LNG = "LNG"
        @JvmStatic
        val ADDRESS = "ADDRESS"
    }

    override fun getLayoutId(): Int {
        //这里设置布局ID
        return R.layout.amap_activity
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.title).text = getString(R.string.Dynamic_Location)

        navi_back.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                finish()
            }
        })

        // Missing extras fall back to fixed default coordinates, so the map always has a location.
        lat = intent.getDoubleExtra(LAT, 39.904989)
        lng = intent.getDoubleExtra(LNG, 116.405285)
        amap_building_label.text = intent.getStringExtra(ADDRESS) ?: ""

        amap_address_label.text = ""

        //地图图片
        iv.loadUrlNew("https://restapi.amap.com/v3/staticmap?location=$lng,$lat&zoom=15&scale=1&size=568*682&markers=large,0xFF0000,:$lng,$lat&key=YOUR_AMAP_KEY")

        map_nav_btn.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                showMapNav()
            }
        })
    }


    //导航栏点击跳转
    fun showMapNav() {
        // An earlier dialog is dismissed first so that only one stays open. A failing dismiss is
        // ignored, and the reference is cleared either way.
        dialog?.let {
            try {
                it.dismiss()
            } catch (e: Exception) {
            }
            dialog = null
        }

        // Any of the supported map apps installed decides which dialog layout is shown
        val has = MapUtil.isAvilible(this, "com.autonavi.minimap")
                || MapUtil.isAvilible(this, "com.baidu.BaiduMap")
                || MapUtil.isAvilible(this, "com.tencent.map")

        // If none of the three apps is installed, the empty-state layout is used. has is also
        // passed on to AmapMapNavInitView.
        dialog = DialogUtil.showBottomDialog(
            this,
            if (has) R.layout.dialog_map_nav else R.layout.dialog_map_nav_null,
            AmapMapNavInitView(this, has)
        )

        dialog?.setCancelable(true)
    }

}
