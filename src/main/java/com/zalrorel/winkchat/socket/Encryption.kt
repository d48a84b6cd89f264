package com.zalrorel.winkchat.socket

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Body encoding of socket protocol version 2 (SocketManage.version): AES/CBC/PKCS5Padding with the key and IV
 * below, text in UTF-8. The server encodes its frames the same way. Either direction gives null when the bytes
 * can't be encoded or decoded, and callers send or drop nothing then.
 */
object Encryption {

    private const val KEY = "YOUR_SOCKET_KEY1"
    private const val IV = "YOUR_SOCKET_IV_1"

    fun encrypt(data: String): ByteArray? = try {
        cipher(Cipher.ENCRYPT_MODE).doFinal(data.toByteArray(Charsets.UTF_8))
    } catch (e: Exception) {
        null
    }

    fun desEncrypt(data: ByteArray): String? = try {
        String(cipher(Cipher.DECRYPT_MODE).doFinal(data), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }

    private fun cipher(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
    }
}
