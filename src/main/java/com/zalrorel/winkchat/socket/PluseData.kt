/*
 * Produces the heartbeat frame: a ping message with request id 0 and an empty body. It is framed
 * like HeaderData, with the same version-based encryption and big-endian length prefix. The
 * message skeleton is built once, and a signed header is added on each parse.
 */
package com.zalrorel.winkchat.socket

import com.zalrorel.winkchat.model.http.retrofit.Sha1
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

class PluseData : IPulseSendable {

    private val jsonObject = JSONObject()

    init {
        try {
            jsonObject.put("msg_type" , "/v1/account/ping")
            jsonObject.put("request_id" , 0)
            jsonObject.put("body" , JSONObject())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun parse(): ByteArray {
        // Runs on every pulse so the timestamp and sign are fresh; put replaces the previous
        // headers entry.
        jsonObject.put("headers" , getHeader("/v1/account/ping"))

        val json = jsonObject.toString()
        val body = if(SocketManage.version == 2 ) Encryption.encrypt( json ) else json.toByteArray(Charset.defaultCharset())
        // 4-byte big-endian length prefix followed by the body
        val bb = ByteBuffer.allocate(( body?.size?:0)+ 4 )
        bb.order(ByteOrder.BIG_ENDIAN)
        bb.putInt( body?.size?:0)
        if( null != body) bb.put(body)
        return bb.array()
    }

    @Throws(JSONException::class)
    fun getHeader( path: String): JSONObject {
        val header = JSONObject()
        // Whole seconds, so 12345 ms becomes 12; the same value is both sent and fed into the
        // sign.
        val timestamp = System.currentTimeMillis() / 1000
        header.put("timestamp" , timestamp.toString())
        header.put("sign" , Sha1.getSecurityAppKey( path , timestamp , "YOUR_APP_SECRET"))
        return header
    }

}
