/*
 * Stand-in for MMKV, whose native library is built for Android devices only: the same calls kept
 * in SharedPreferences, so stored values persist.
 */
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) {
    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()
    fun encode(key: String, value: Int): Boolean = prefs.edit().putInt(key, value).commit()
    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()
    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()
    fun decodeLong(key: String, default: Long): Long = prefs.getLong(key, default)
    fun decodeInt(key: String, default: Int): Int = prefs.getInt(key, default)
    fun decodeBool(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)
    fun decodeString(key: String, default: String?): String? = prefs.getString(key, default)

    companion object {
        private var context: Context? = null

        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        // Unlike MMKV, which keeps values in memory-mapped files under the directory initialize
        // returns, this stub puts every value in a SharedPreferences file named mmkv.default.
        @JvmStatic
        fun defaultMMKV(): MMKV = MMKV(checkNotNull(context) { "MMKV.initialize was not called" }
            .getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
    }
}
