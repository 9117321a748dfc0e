/*
 * Stand-in for the ad module's device watcher: no battery listener is ever registered here.
 */
package com.lanrania.module_ad_switch_manager.control.utils

object UserDeviceUtils {
    fun unRegisterBatteryChangeListener() = Unit
}
