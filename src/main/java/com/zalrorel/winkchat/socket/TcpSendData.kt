/*
 * Builds a JSON request envelope holding msg_type, a request_id, signed headers and a body when
 * the object is created. When parse is called, the envelope is encrypted (version 2) and given a
 * 4-byte length prefix.
 */
package com.zalrorel.winkchat.socket

import android.util.Log
import com.zalrorel.winkchat.model.http.retrofit.Sha1
import com.xuhao.didi.core.iocore.interfaces.ISendable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

open class TcpSendData(val path:String,dataMap:Map<String,Any>):ISendable{
    private var json_str:String=""
    var request_id=0
    companion object {

        /**
         * The counter is shared by every instance and incremented before use, so the first
         * request_id is 1.
         */
        private var REQUEST_ID=0

        @JvmStatic
        fun getRequestId(): Int {
            return ++REQUEST_ID
        }

    }

    /**
     * The envelope and its timestamp are fixed at creation, so a request that waits in the queue
     * is sent with its original timestamp; if a JSONException occurs, json_str stays empty.
     */
    init {
        request_id= getRequestId()
        val json=JSONObject()
        try{
            json.put("msg_type",path)
            json.put("request_id",request_id)
            json.put("headers",getHeader(path))


            val object4=JSONObject()
            // Values go into the body as given, with no conversion.
            for ((i,data) in dataMap){
                object4.put(i,data)
            }
            json.put("body",object4)

            json_str=json.toString()

        }catch (e:JSONException){
            e.printStackTrace()
        }
    }

    override fun parse(): ByteArray {
        Log.d("SocketManage","-TcpSendData-"+path+" "+request_id)
        val data=if(SocketManage.version==2){
            Encryption.encrypt(json_str)
        }else{
            json_str.toByteArray(Charset.defaultCharset())
        }


        // 4-byte big-endian length prefix followed by the payload
        val packageLength=4+(data?.size?:0)

        val buffer=ByteBuffer.allocate(packageLength)

        buffer.order(ByteOrder.BIG_ENDIAN)

        buffer.putInt(data?.size?:0)//4
        // A null payload produces only a zero length prefix.
        data?.let { buffer.put(it) }//data

        return buffer.array()
    }


    @Throws(JSONException::class)
    fun getHeader(path: String):JSONObject{
        val headers= JSONObject()
        // header头参数
        val timestamp= (System.currentTimeMillis()/1000)
        headers.put("timestamp",timestamp.toString())
        //加密匹配参数
        headers.put("sign", Sha1.getSecurityAppKey(path,timestamp,"APP_SIGN_SECRET"))

        return headers
    }



}
