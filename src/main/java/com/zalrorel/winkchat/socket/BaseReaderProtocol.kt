package com.zalrorel.winkchat.socket

import com.xuhao.didi.core.protocol.IReaderProtocol
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Cuts incoming frames the way TcpSendData, HeaderData and PluseData write them: a 4-byte big-endian body length,
 * then the body.
 */
class BaseReaderProtocol : IReaderProtocol {

    override fun getHeaderLength(): Int = 4

    override fun getBodyLength(header: ByteArray): Int = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN).int
}
