/*
 * Builds the handshake frame sent on the socket: a JSON object with language, app key and
 * serialized device info, prefixed by its length.
 */
package com.zalrorel.winkchat.socket

import android.util.Log
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.extend.toJson
import com.xuhao.didi.core.iocore.interfaces.ISendable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

class HeaderData: ISendable {

    private var jsonStr : String = ""

    init {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("language" , LanguageManager.getAppCode())
            jsonObject.put("appkey" , "YOUR_APP_KEY")
            jsonObject.put("device" , YxUtil.getInstance().inputDevice.toJson())
            // If a put throws, jsonStr keeps its initial value and that is what parse sends.
            jsonStr = jsonObject.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun parse(): ByteArray {
        Log.d("SocketManage" , "-HeaderData-${jsonStr}")

        // Protocol version 2 sends the text through Encryption.encrypt; other versions send its
        // bytes in the platform default charset.
        val body = if(SocketManage.version == 2 ) Encryption.encrypt( jsonStr ) else  jsonStr.toByteArray(Charset.defaultCharset())
        // 4-byte big-endian length prefix followed by the body
        val bb = ByteBuffer.allocate(( body?.size?:0 )+ 4 )
        bb.order(ByteOrder.BIG_ENDIAN)
        // A 10-byte body yields a 14-byte frame starting 00 00 00 0A, and a null body yields only
        // four zero bytes.
        bb.putInt( body?.size?:0)
        if( null != body) bb.put(body)
        return bb.array()
    }
}
