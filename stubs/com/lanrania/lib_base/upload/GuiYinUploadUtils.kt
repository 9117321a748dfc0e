/*
 * Stand-in for the attribution upload SDK (OAID and app-open reports). There is no attribution
 * server here, so nothing is collected or sent.
 */
package com.lanrania.lib_base.upload

import android.app.Activity
import android.app.Application

object GuiYinUploadUtils {
    fun initOAidAction(application: Application) = Unit

    fun openAction(activity: Activity, application: Application) = Unit
}
