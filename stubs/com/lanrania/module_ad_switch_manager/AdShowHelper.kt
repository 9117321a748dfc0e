/*
 * Stand-in for the ad module: no ad network exists here, so no ad is loaded or shown and the
 * ad switches all answer "off".
 */
package com.lanrania.module_ad_switch_manager

import android.app.Activity
import android.widget.FrameLayout

object AdShowHelper {
    fun loadHalfInteractionAd(activity: Activity, isVip: Boolean, position: String) = Unit

    fun loadBannerAd(activity: Activity, position: String, isVip: Boolean, container: FrameLayout) = Unit

    fun checkShowAd(type: String, position: String): Boolean = false
}
