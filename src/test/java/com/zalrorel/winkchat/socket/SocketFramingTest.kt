/*
 * Checks that the socket client's framing and encryption round-trip through the local socket
 * server. Each frame is a length prefix followed by the body. The client is set to read and write
 * in 8-byte packages, so every frame crosses the wire split into pieces. After connecting it sends
 * a plain version frame, then an encrypted ping. The test waits for one decrypted answer carrying
 * the ping's request_id.
 */
package com.zalrorel.winkchat.socket

import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import localserver.LocalServers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.nio.ByteBuffer

/** The socket client carries the protocol's frames to the local socket server and brings its answers back. */
@RunWith(RobolectricTestRunner::class)
class SocketFramingTest {

    /**
     * ByteBuffer writes big-endian, so a 10-byte body becomes 14 bytes starting 00 00 00 0A.
     */
    private fun frame(body: ByteArray) = ISendable { ByteBuffer.allocate(body.size + 4).putInt(body.size).put(body).array() }

    @Test
    fun anEncryptedFrameSentInSmallChunksIsAnsweredWhole() {
        // Fields 2 and 3 of the returned string are the host and port that ConnectionInfo is
        // given.
        val env = LocalServers.start().split("|")
        val manager = OkSocket.open(ConnectionInfo(env[2], env[3].toInt()))
        manager.option(OkSocketOptions.Builder().setReaderProtocol(BaseReaderProtocol())
            .setReadPackageBytes(8).setWritePackageBytes(8).build())
        val answers = mutableListOf<String?>()
        manager.registerReceiver(object : SocketActionAdapter() {
            override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
                // The version frame goes unencrypted and first, before the encrypted request.
                manager.send(frame("""{"version":2}""".toByteArray()))
                manager.send(frame(Encryption.encrypt("""{"msg_type":"/v1/account/ping","request_id":0,"body":{}}""")!!))
            }

            override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData?) {
                // Each answer body is decrypted; a failed decrypt is stored as given by
                // desEncrypt.
                answers += Encryption.desEncrypt(data!!.bodyBytes)
            }
        })
        manager.connect()
        // Waits up to 5 seconds, running the main looper so that callbacks get delivered.
        val until = System.currentTimeMillis() + 5000
        while (answers.isEmpty() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        manager.disconnect()
        // single() also asserts that exactly one answer came back.
        assertEquals(0, JSONObject(answers.single()).getInt("request_id"))
    }
}
