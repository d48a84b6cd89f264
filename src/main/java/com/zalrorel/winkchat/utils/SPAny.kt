/*
 * Property delegate that keeps objects as JSON in the spName store, keyed by the given key or,
 * when that is empty, by the property name; reads parse with fastjson.
 */
package com.zalrorel.winkchat.utils

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import kotlin.reflect.KProperty

class SPAny<T>(val spName: SpName, val key: String = ""){
    inline operator fun <reified V> getValue(thisRef: Any?, property: KProperty<*>): V?{
        // Strings, primitive booleans and Number are rejected with an exception, so only object
        // types reach the JSON parse.
        return if (V::class.java == String::class.java || V::class.java  == Boolean::class.javaPrimitiveType || V::class.java == Number::class.java){
            throw RuntimeException("读取sp中的数据时,类型不正确,readSPOfAny方法只能用来读取对象")
        }else{
            val json = readSP(spName, if (key == "") property.name else key, "")
            // An empty stored string gives null instead of a parse error.
            if (TextUtils.isEmpty(json)) null else JSONObject.parseObject(json, V::class.java)
        }
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
        writeSP(spName, (if (key == "") property.name else key).times(value))
}
