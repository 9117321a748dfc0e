/*
 * Holds app-wide service keys and a company name in a singleton. init(context) fills them once
 * from the application's manifest meta-data. After a successful read, later calls to init return
 * at once; until then the fields keep their empty defaults.
 */
package com.lanrania.lib_base.utils

import android.content.Context
import android.content.pm.PackageManager
import com.blankj.utilcode.util.LogUtils

object AppConstantUtils {
    /**
     * 友盟key
     */
    var umKey: String = ""

    /**
     * 用于Bugly服务
     */
    var buglyKey: String = ""

    /**
     * 公司名称
     */
    var companyName: String = ""
    /**
     * 阿里云authKey
     */
    var aliAuthKey: String = ""

    /**
     * Alias that reads and writes the same value as aliAuthKey, so both names always agree.
     */
    var alyAuthKey:String
        get() = aliAuthKey
        set(value) {aliAuthKey=value}

    var isDark: Boolean = true

    private var init: Boolean = false

    fun init(context: Context) {
        // The flag is set only after meta-data was found, so a missing bundle or a thrown
        // exception leaves it false and the next call tries again.
        if (init) return
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName, PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData
            if (metaData != null) {
                // A key absent from the meta-data gives the text "null" here, not the empty
                // default.
                umKey = metaData["UM_KEY"].toString()
                buglyKey = metaData["BUGLY"].toString()
                aliAuthKey = metaData["ALY_AUTH_KEY"].toString()
                companyName=metaData["COMPANY_NAME"].toString()
                // Key values are masked so they never end up in the log
                LogUtils.d("友盟 Key: ***")
                LogUtils.d("bugly Key: ***")
                LogUtils.d("阿里云 Key: ***")
                LogUtils.d("公司名称: $companyName")
                init = true
            }
        } catch (ignore: Throwable) {
            ignore.printStackTrace()
        }

    }
}
