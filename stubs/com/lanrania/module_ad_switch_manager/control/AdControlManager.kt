/*
 * Stand-in for the ad SDK controller: keeps the flags the app sets, and never initialises an ad
 * SDK, so isInitAdSdk stays false.
 */
package com.lanrania.module_ad_switch_manager.control

import android.app.Application

object AdControlManager {
    private var preRiskConfigFinished = false
    private var homeActivityExist = false

    fun preInit(application: Application, onFinished: () -> Unit) = onFinished()

    fun setIsRequestPreRiskConfigFinished(finished: Boolean) { preRiskConfigFinished = finished }

    fun isInitAdSdk(): Boolean = false

    fun setHomeActivityExist(exist: Boolean) { homeActivityExist = exist }
}
