/*
 * Renders bytes as hex text. Masking with 0xff turns a byte such as -1 into 255, so it prints as
 * "ff" and not as a sign-extended value.
 */
package com.zalrorel.winkchat.utils

object HexDump {
    /**
     * The bytes as lower-case hex, two digits each.
     */
    @JvmStatic
    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
}
