package com.zalrorel.winkchat.socket

import com.xuhao.didi.core.iocore.interfaces.ISendable
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.json.JSONObject

/**
 * The first frame on a new connection: {"version": SocketManage.version}, never encrypted, so the server knows
 * whether the frames after it are. Framed like the others: a 4-byte big-endian length, then the body.
 */
class VersionData : ISendable {

    override fun parse(): ByteArray {
        val body = JSONObject().put("version", SocketManage.version).toString().toByteArray(Charsets.UTF_8)
        return ByteBuffer.allocate(body.size + 4).order(ByteOrder.BIG_ENDIAN).putInt(body.size).put(body).array()
    }
}
