/*
 * Hashes the UTF-8 bytes of a string with SHA-1 and renders 40 hex characters. getSecurityAppKey
 * only joins its inputs before hashing.
 */
package com.zalrorel.winkchat.model.http.retrofit

import java.security.MessageDigest

/**
 * SHA-1 digests as lower-case hex, for password hashes and request signatures.
 */
object Sha1 {

    /**
     * "%02x" prints a Byte unsigned with two digits: byte -1 gives "ff" and byte 10 gives "0a".
     */
    fun encryptToSHA(info: String): String =
        MessageDigest.getInstance("SHA-1").digest(info.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * The sign header of a request to path at timestamp (seconds): SHA-1 of path, timestamp and
     * the app secret, joined.
     */
    fun getSecurityAppKey(path: String, timestamp: Long, secret: String): String =
        encryptToSHA("$path$timestamp$secret")
}
