/*
 * The app's distribution channel, read once from the manifest meta-data CHANNEL; "official" when
 * the manifest names none.
 */
package com.lanrania.lib_base.channel

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {
    private var channel = "official"

    fun init(context: Context) {
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        metaData?.getString("CHANNEL")?.let { channel = it }
    }

    fun getAppChannel(): String = channel

    fun getNetChannel(): String = channel
}
