/*
 * Remote switch configuration (ad switches, free-use counts). There is no config server here, so
 * both requests keep the built-in defaults and log that they did.
 */
package com.lanrania.lib_base

import com.blankj.utilcode.util.LogUtils

object SwitchConfigUtils {
    fun preRequestConfig(channel: String) {
        LogUtils.d("开关配置：无配置服务器，渠道 $channel 使用默认配置")
    }

    fun requestFreeCountConfig(channel: String) {
        LogUtils.d("免费次数配置：无配置服务器，渠道 $channel 使用默认配置")
    }
}
