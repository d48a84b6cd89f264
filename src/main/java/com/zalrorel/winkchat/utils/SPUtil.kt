/*
 * Reads and writes private SharedPreferences files, using the application context from Utils when
 * no context is given. Writes choose the typed put by the value's runtime type and save
 * asynchronously with apply. Generic reads choose the getter by the type of the default.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences by file name and key. The forms without a context use the application's.
 */
object SPUtil {
    private fun sp(context: Context?, file: String): SharedPreferences =
        (context ?: Utils.getContext()).getSharedPreferences(file, Context.MODE_PRIVATE)

    /**
     * Stores [value] by its type (String, Boolean, Int, Long or Float); null removes the key.
     */
    @JvmStatic
    fun write(context: Context?, file: String, key: String, value: Any?) {
        val editor = sp(context, file).edit()
        // Any other type, such as a Double, is stored as its toString text, so reading it back
        // needs readString or a String default.
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // apply updates memory at once and disk in the background, so a read made right after this
        // already sees the new value.
        editor.apply()
    }

    @JvmStatic
    fun write(file: String, key: String, value: Any?) = write(null, file, key, value)

    @JvmStatic
    fun readString(file: String, key: String): String? = sp(null, file).getString(key, null)

    @JvmStatic
    @JvmOverloads
    fun readBoolean(file: String, key: String, default: Boolean = false): Boolean = sp(null, file).getBoolean(key, default)

    @JvmStatic
    fun readInt(context: Context?, file: String, key: String, default: Int): Int = sp(context, file).getInt(key, default)

    @JvmStatic
    fun readLong(context: Context?, file: String, key: String, default: Long): Long = sp(context, file).getLong(key, default)

    /**
     * The value under [key], read as the type of [default], or [default] when there is none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> read(file: String, key: String, default: T): T {
        val sp = sp(null, file)
        // An absent key returns default without calling a getter. A key stored with a different
        // type than default makes the typed getter throw ClassCastException.
        if (!sp.contains(key)) return default
        // For example, read("config", "k", 5) uses getInt. A null default falls through to
        // getString, so T must then be String?.
        return when (default) {
            is Boolean -> sp.getBoolean(key, default)
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            else -> sp.getString(key, default as String?)
        } as T
    }
}
