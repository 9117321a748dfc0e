/*
 * Stand-in for the Umeng analytics configuration SDK, which is not served: accepts the calls and
 * sends nothing.
 */
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic fun submitPolicyGrantResult(context: Context, granted: Boolean) = Unit
    @JvmStatic fun preInit(context: Context, appKey: String, channel: String) = Unit
    @JvmStatic fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) = Unit
    @JvmStatic fun setLogEnabled(enabled: Boolean) = Unit
}
