/*
 * Typed key-value storage over the default MMKV instance: save writes by the value's type, get
 * reads with the default's type.
 */
package com.lanrania.lib_base.mmkv

import com.tencent.mmkv.MMKV

object MMKVUtils {
    private val kv: MMKV get() = MMKV.defaultMMKV()

    fun save(key: String, value: Any) {
        when (value) {
            is Long -> kv.encode(key, value)
            is Int -> kv.encode(key, value)
            is Boolean -> kv.encode(key, value)
            else -> kv.encode(key, value.toString())
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T = when (default) {
        is Long -> kv.decodeLong(key, default)
        is Int -> kv.decodeInt(key, default)
        is Boolean -> kv.decodeBool(key, default)
        else -> kv.decodeString(key, default?.toString())
    } as T
}
