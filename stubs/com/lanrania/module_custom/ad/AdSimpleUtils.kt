/*
 * Stand-in for the app-store billing check behind paid features. No billing service exists here,
 * so every check answers "not paid": the paid block never runs and the user is told the feature
 * needs the paid version.
 */
package com.lanrania.module_custom.ad

import android.app.Activity
import com.blankj.utilcode.util.ToastUtils

object AdSimpleUtils {
    fun checkShowPay(activity: Activity, type: Int, block: () -> Unit) {
        if (isPaid(type)) block() else ToastUtils.showShort("该功能需要开通付费版后使用")
    }

    private fun isPaid(type: Int): Boolean = false
}
