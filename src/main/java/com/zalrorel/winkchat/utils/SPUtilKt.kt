/*
 * Kotlin shortcuts over SPUtil, keyed by SPFileName. Key and value pairs are built with times,
 * read with their value serving as the default, and written one at a time.
 */
package com.zalrorel.winkchat.utils

/**
 * The preference files the app keeps its flags in: RED the red-dot flags, CONFIG the settings.
 */
enum class SPFileName(val fileName: String) {
    RED("red"), CONFIG("config")
}

typealias SpName = SPFileName

/**
 * A key and its value, as writeSP takes them.
 */
fun String.times(value: Any?): Pair<String, Any?> = this to value

fun <T> readSP(spName: SpName, key: String, default: T): T = SPUtil.read(spName.fileName, key, default)

/**
 * The value under the pair's key, or the pair's value when there is none.
 */
fun <T> SpName.readSP(pair: Pair<String, T>): T = readSP(this, pair.first, pair.second)

/**
 * Returns the values in the order of the pairs, each pair's value serving as the default for its
 * key.
 */
fun readSPs(spName: SpName, vararg pairs: Pair<String, Any?>): List<Any?> = pairs.map { readSP(spName, it.first, it.second) }

fun writeSP(spName: SpName, pair: Pair<String, Any?>) = SPUtil.write(spName.fileName, pair.first, pair.second)

@JvmName("writeSPOf")
fun SpName.writeSP(pair: Pair<String, Any?>) = writeSP(this, pair)

/**
 * Each pair gets its own apply, so the writes land in pair order.
 */
fun writeSPs(spName: SpName, vararg pairs: Pair<String, Any?>) = pairs.forEach { writeSP(spName, it) }
