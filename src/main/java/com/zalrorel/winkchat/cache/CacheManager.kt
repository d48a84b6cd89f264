/*
 * Keeps string values in two tiers: a CacheLruCache in memory in front of a Room table reached
 * through CacheDao. Writes and removals update memory at once and queue the disk work as messages
 * on a main-looper Handler, so disk changes happen later, in send order. Keys being removed are
 * held in pendingRemovals until their row is deleted, so reads in between do not load the old row
 * back. init must run before any read that misses memory. The typed getters and putters store
 * everything as text, and objects as Gson JSON.
 */
package com.zalrorel.winkchat.cache

import android.content.Context
import android.database.sqlite.SQLiteFullException
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.room.Room
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.bugly.crashreport.CrashReport
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * 用于持久化缓存内容，集成了bugly监控database操作
 */
object CacheManager {

    /**
     * Message codes that cacheHandler switches on; WRITE_CACHE has no branch of its own and is
     * handled by the else branch.
     */
    private const val READ_ALL = 100
    private const val WRITE_CACHE = 101
    private const val REMOVE_CACHE = 102

    /**
     * Set only by init; a get that misses memory before init throws because this is uninitialized.
     */
    private lateinit var cacheDao: CacheDao
    private val gson: Gson by lazy { Gson() }
    private val lruCache: CacheLruCache by lazy {
        CacheLruCache()
    }

    // Keys whose disk row is still waiting to be deleted on the handler.
    private val pendingRemovals: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * 监控缓存操作
     */
    private val cacheHandler: Handler by lazy {
        // Bound to the main looper, so every queued DAO call runs on the main thread, which is why
        // init enables allowMainThreadQueries.
        Handler(Looper.getMainLooper()) { msg ->
            when (msg.what) {

                READ_ALL -> {
                    // Copies every disk row into memory once, after init has returned.
                    cacheDao.getAll()?.forEach {
                        lruCache.put(it.key, it.value)
                    }
                    true
                }

                REMOVE_CACHE -> {
                    // A message without a key is consumed and nothing is deleted.
                    val key = msg.data.getString("key") ?: return@Handler true
                    cacheDao.remove(key)
                    // Cleared only after the row is gone, so get never reads the row while its
                    // deletion is still queued.
                    pendingRemovals.remove(key)
                    true
                }

                else -> {
                    val data = msg.data
                    // Returning false leaves a malformed write message marked as unhandled.
                    val key = data.getString("key") ?: return@Handler false
                    val value = data.getString("value") ?: return@Handler false

                    try {
                        cacheDao.put(Cache(key, value))
                    } catch (e: SQLiteFullException) {
                        CrashReport.postCatchedException(e)
                    }

                    true
                }
            }
        }
    }

    fun init(context: Context) {
        cacheDao = Room.databaseBuilder(
            context,
            CacheDB::class.java,
            "cache.db"
        )
            .allowMainThreadQueries()
            .build().dao()

        //会触发一次磁盘数据读取
        cacheHandler.sendEmptyMessage(READ_ALL)
    }

    /**
     * 对key统一处理，加上环境后缀
     */
    private fun innerKey(key: String): String {
        // For example, "token" is stored as "token-release"; put, get and remove all add the
        // suffix, so callers only ever pass bare keys.
        return "$key-release"
    }


    operator fun get(key: String): String? {
        val key = innerKey(key)
        var value: String? = lruCache[key]
        // An empty string also counts as a miss; a key that is waiting for removal skips the disk,
        // so get returns the memory value, which is null.
        if (TextUtils.isEmpty(value) && !pendingRemovals.contains(key)) {
            value = cacheDao.get(key)
            if (null != value) {
                lruCache.put(key, value)
            }
        }

        return value
    }

    /**
     * 批量删除
     */
    fun remove(vararg key: String) {
        key.forEach {
            val key = innerKey(it)
            lruCache.remove(key)
            // Marked before the removal message is queued, so a get issued before the handler runs
            // cannot bring the value back from disk.
            pendingRemovals.add(key)

            cacheHandler.sendMessage(Message.obtain().apply {
                what = REMOVE_CACHE
                data = Bundle().apply {
                    putString("key", key)
                }
            })
        }
    }

    operator fun get(key: String, def: String): String {
        return get(key) ?: def
    }

    fun putInt(key: String, value: Int) {
        put(key, value.toString())
    }

    fun getInt(key: String): Int? {
        // toInt throws if the stored text is not an integer; the overload with a default covers
        // only a missing key.
        return get(key)?.toInt()
    }

    fun getInt(key: String, def: Int): Int {
        return getInt(key) ?: def
    }

    fun putLong(key: String, value: Long) {
        put(key, value.toString())
    }

    fun getLong(key: String): Long? {
        return get(key)?.toLong()
    }

    fun getLong(key: String, def: Long): Long {
        return getLong(key) ?: def
    }

    fun putFloat(key: String, value: Float) {
        put(key, value.toString())
    }

    fun getFloat(key: String): Float? {
        return get(key)?.toFloat()
    }

    fun getFloat(key: String, def: Float): Float {
        return getFloat(key) ?: def
    }

    fun putBoolean(key: String, value: Boolean) {
        put(key, value.toString())
    }

    fun getBoolean(key: String): Boolean? {
        // toBoolean gives true only for "true", ignoring case; any other stored text gives false.
        return get(key)?.toBoolean()
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        return getBoolean(key) ?: def
    }


    fun getJson(key: String): JSONObject? {
        return JSON.parseObject(get(key))
    }

    fun <T> get(
        key: String, clazz: Class<T>
    ): T? {
        return get<T>(key, clazz as Type);
    }

    fun <T> get(key: String, type: Type): T? {
        val json: String? = get(key)
        // A missing or empty value returns null without calling Gson.
        return if (json.isNullOrEmpty()) {
            null
        } else gson.fromJson<T>(json, type)
    }

    fun <T> putArray(key: String, array: List<T>) {
        put(key, array)
    }

    fun <T> getArray(key: String, clazz: Class<T>): List<T>? {
        // Builds a List type that carries clazz, so Gson creates elements of clazz rather than
        // generic maps.
        val typeToken = TypeToken.getParameterized(List::class.java, clazz)
        return get(key, typeToken.type)
    }

    @OptIn(ExperimentalStdlibApi::class)
    inline fun <reified T> getT(key: String): T? {
        // typeOf keeps the full generic arguments, so getT<List<Foo>> is parsed as a list of Foo.
        val type = typeOf<T>()
        return get<T>(key, type.javaType)
    }

    fun <V> getMap(
        key: String, valueClazz: Class<V>
    ): Map<String, V>? {
        return getMap(key, String::class.java, valueClazz)
    }

    fun <K, V> getMap(
        key: String, keyClazz: Class<K>, valueClazz: Class<V>
    ): Map<K, V>? {
        val typeToken = TypeToken.getParameterized(Map::class.java, keyClazz, valueClazz)
        return get(key, typeToken.type)
    }

    fun put(
        key: String, value: String
    ) {
        // Checked before the suffix is added; otherwise "" would quietly be stored as "-release".
        if (key.isEmpty()) throw IllegalArgumentException("key is empty");
        val key = innerKey(key)

        // Memory is updated at once, so a get right after put sees the value before the queued
        // disk write runs.
        lruCache.put(key, value)

        cacheHandler.sendMessage(Message.obtain().apply {
            what = WRITE_CACHE
            data = Bundle().apply {
                putString("key", key)
                putString("value", value)
            }
        })
    }

    fun put(key: String, obj: Any) {
        // A String passed in as Any comes out as a quoted JSON string, so get returns "\"abc\""
        // rather than "abc".
        val value = gson.toJson(obj)
        if (value.isNullOrEmpty()) return;
        put(key, value)
    }
}
