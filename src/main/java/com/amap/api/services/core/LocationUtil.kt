/*
 * Queries the AMap web place-search service, either by keyword in a city or around a coordinate,
 * and turns the JSON reply into PoiItem objects. Each public method builds its request URL on a
 * cached-pool thread, reads it through readOrEmpty, and parses it with fastjson into a
 * LocationBean. It then maps each entry to a PoiItem and hands the list to the listener via
 * HandlerPool.post. A failed read, an empty body, a parse error or missing pois all end in an
 * empty list rather than an error.
 */
package com.amap.api.services.core

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.ThreadPool
import com.zalrorel.winkchat.utils.extend.nullSize
import java.io.IOException
import java.net.URL
import java.net.URLEncoder

object LocationUtil {
    @JvmStatic
    fun getLocations(word:String?, city:String?, poi:String?, listener:@JvmSuppressWildcards (List<PoiItem>)->Unit){
        ThreadPool.submitToCacheThreadPool {
            run {
                  // A null word is interpolated as the text "null" before encoding, so that
                  // literal word is sent; a null city or type is sent empty.
                  val url = "https://restapi.amap.com/v3/place/text?key=YOUR_AMAP_KEY&keywords=${URLEncoder.encode("$word", "UTF-8")}&city=${URLEncoder.encode(city ?: "", "UTF-8")}&types=${URLEncoder.encode(poi ?: "", "UTF-8")}&extensions=all"
               val u = URL(url)
                // Blocking network read, which is why this runs inside the cached thread pool. A request
                // that can't be made reads as an empty reply.
                val result = readOrEmpty(u)
                // Empty text skips parsing; any exception fastjson throws is printed and treated
                // like no reply.
                val localBean = try {  if (TextUtils.isEmpty(result))
                    null
                else
                    JSONObject.parseObject(result, LocationBean::class.java)} catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (localBean?.pois!=null){
                    localBean.pois!!.map {bean->
                        val listOf = bean?.location?.split(',')
                        val poiItem = if (listOf.nullSize()>=2) {
                            PoiItem(null, LatLonPoint(
                                listOf!![1].toDoubleOrNull() ?: 0.0,
                                listOf[0].toDoubleOrNull() ?: 0.0
                            ), bean?.name ?: "", bean?.address)
                        } else {
                            // With fewer than two parts, the item carries name and address but no
                            // point.
                            PoiItem(null, null, bean?.name ?: "", bean?.address)
                        }
                        // The administrative code and names are copied even when they are null.
                        poiItem.adCode=bean?.adcode
                        poiItem.cityName=bean?.cityname
                        poiItem.provinceName=bean?.pname
                        poiItem.adName=bean?.adname
                        poiItem
                    }.toMutableList()
                }else null
            }.let {
                // A reply without pois, such as the API's refusal of the key, gives the listener no places.
                HandlerPool.post {
                    listener(it ?: mutableListOf())
                }
            }
        }
    }

    @JvmStatic
    fun getLocations2(word:String?, city:String?, poi:String?,lng:Double,lat:Double, listener:@JvmSuppressWildcards (List<PoiItem>)->Unit){
        ThreadPool.submitToCacheThreadPool {
            run {
                val lngStr = getDouble6(lng)
                val latStr = getDouble6(lat)
                  val url = "https://restapi.amap.com/v3/place/around?key=YOUR_AMAP_KEY&keywords=${URLEncoder.encode("$word", "UTF-8")}&city=${URLEncoder.encode(city ?: "", "UTF-8")}&location=$lngStr,$latStr&radius=50000&types=${URLEncoder.encode(poi ?: "", "UTF-8")}&extensions=all"
                val u = URL(url)
                val result = readOrEmpty(u)
                // A malformed body becomes null here, which also means no places.
                val localBean = try {  if (TextUtils.isEmpty(result))
                    null
                else
                    JSONObject.parseObject(result, LocationBean::class.java)} catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (localBean?.pois!=null){
                    localBean.pois!!.map {bean->
                        val listOf = bean?.location?.split(',')
                        val poiItem = if (listOf.nullSize()>=2) {
                            PoiItem(null, LatLonPoint(
                                listOf!![1].toDoubleOrNull() ?: 0.0,
                                listOf[0].toDoubleOrNull() ?: 0.0
                            ), bean?.name ?: "", bean?.address)
                        } else {
                            PoiItem(null, null, bean?.name ?: "", bean?.address)
                        }
                        poiItem.adCode=bean?.adcode
                        poiItem.cityName=bean?.cityname
                        poiItem.provinceName=bean?.pname
                        poiItem.adName=bean?.adname
                        poiItem
                    }.toMutableList()
                }else null
            }.let {
                HandlerPool.post {
                    listener(it ?: mutableListOf())
                }
            }
        }
    }

    /**
     * Only IOException becomes an empty string; other exceptions from the read propagate out of
     * the worker task, and then the listener is not called.
     */
    private fun readOrEmpty(u: URL): String = try {
        u.readBytes().toString(charset = Charsets.UTF_8)
    } catch (e: IOException) {
        ""
    }

    // Cuts the decimal representation to at most 6 digits after the point
    private fun getDouble6(num: Double): String {
        var ret = "$num"
        // With '.' at index 3 in "116.1234567" (length 11), 3 + 7 = 10 < 11, so it keeps the first
        // 10 characters, "116.123456"; the last digit is dropped, not rounded.
        if (ret.indexOf('.') + 7 < ret.length) {
            ret = ret.substring(0, ret.indexOf('.') + 7)
        }
        return ret
    }
}
