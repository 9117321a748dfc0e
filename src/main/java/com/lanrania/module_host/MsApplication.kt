/*
 * Application entry point: stores itself in a static field, initialises the libraries needed
 * before privacy consent, and registers lifecycle callbacks that detect when the app returns from
 * the background. On such a return, if the ad SDK is ready and the hot-splash ad is enabled, it
 * opens SplashActivity over the current activity to show an open-screen ad. initThirdSdk is the
 * second, consent-gated stage that starts analytics, crash reporting, user data and first-open
 * tracking. Memory trim and low-memory events are passed on to Glide.
 */
package com.lanrania.module_host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.kongzue.dialogx.DialogX
import com.lanrania.lib_base.SwitchConfigUtils
import com.lanrania.lib_base.channel.ChannelUtils
import com.lanrania.lib_base.mmkv.MMKVUtils
import com.lanrania.lib_base.upload.GuiYinUploadUtils
import com.lanrania.lib_base.utils.AppConstantUtils
import com.lanrania.module_ad_switch_manager.AdShowHelper
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.lanrania.module_custom.ui.workspace.PythonWorkspaceActivity
import com.rz.lib_user.UserInfoManger
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class MsApplication : Application() {
    companion object {
        /**
         * Assigned in onCreate and null before it; only this class can set it.
         */
        var context: MsApplication? = null
            private set
    }
    /**
     * Started-minus-stopped activity count; reaching zero marks the app as in the background.
     */
    private var activityCount = 0
    private var isBackground = false
    private var currentActivity: Activity? = null
    override fun onCreate() {
        super.onCreate()
        // Set before init so anything reading MsApplication.context during library setup already
        // sees it.
        context = this
        init()
        initLifecycleCallbacks()
    }

    /**
     * 自定义Application的init方法
     */
    private fun init() {
        // Runs first because WebView.setDataDirectorySuffix must be called before any WebView is
        // used in the process.
        initWebView()
        DialogX.init(this)
        MMKV.initialize(this)
        AppConstantUtils.init(this)
        ChannelUtils.init(this)
        Utils.init(this)
        // Logging is enabled only for debuggable builds.
        if(AppUtils.isAppDebug()){
            LogUtils.getConfig().setLogSwitch(true)
        }else{
            LogUtils.getConfig().setLogSwitch(false)
        }
        SwitchConfigUtils.preRequestConfig(ChannelUtils.getNetChannel())
        // The callback only records that the pre-risk config request has finished.
        AdControlManager.preInit(this){
           AdControlManager.setIsRequestPreRiskConfigFinished(true)
        }
    }

    //初始化应用生命周期监听
    private fun initLifecycleCallbacks(){
        this.registerActivityLifecycleCallbacks(object :ActivityLifecycleCallbacks{
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                activityCount++
                currentActivity = activity
                //从后台切换到前台
                if(isBackground && activity !is SplashActivity && activity !is PythonWorkspaceActivity) {
                    if(AdControlManager.isInitAdSdk() && AdShowHelper.checkShowAd("open_screen", "splash_hot_page_splash_ad")) {
                        // Posted so the start happens after this callback returns; the activity is
                        // rechecked because it may be finishing or destroyed by then.
                        Handler(Looper.getMainLooper()).post {
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                //跳转splash 显示开屏广告
                                jumpHotSplashAd(activity)
                            }
                        }
                    }
                }
                // Cleared on every start, so only the first start after going to the background
                // can trigger the ad.
                isBackground = false
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                activityCount--
                if(activityCount <= 0){
                    isBackground = true
                    // Clamped so an extra stop never leaves the count negative and delays the next
                    // background detection.
                    activityCount = 0
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        })
    }

    //跳转热启动开屏广告
    private fun jumpHotSplashAd(activity: Activity){
       //跳转
        activity.startActivity(Intent(activity, SplashActivity::class.java))
        // Zero animations let the splash appear without a transition.
        activity.overridePendingTransition(0,0)
    }

    /**
     * 同意隐私政策后 初始化第三方sdk
     */
    fun initThirdSdk() {
        initUm()
        initBugly()
        UserInfoManger.init()
        //归因上报 OAID 初始化
        GuiYinUploadUtils.initOAidAction(this)
        //请求免费次数配置
        SwitchConfigUtils.requestFreeCountConfig(ChannelUtils.getNetChannel())
        // Records the first-open time only while the stored value is still 0, so later calls keep
        // the original timestamp.
        if (0L == MMKVUtils.get<Long>("FIRST_OPEN_TIME", 0L)) {
            MMKVUtils.save("FIRST_OPEN_TIME", System.currentTimeMillis())
        }
        LogUtils.d("同意隐私政策后初始化第三方sdk")
    }

    private fun initWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getProcessName needs API 28; secondary processes get their own WebView data
            // directory suffix, since processes cannot share one.
            val processName = getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
    }

    private fun initBugly() {
        val userStrategy = CrashReport.UserStrategy(this)
        userStrategy.setAppChannel(ChannelUtils.getAppChannel())
        userStrategy.setDeviceModel(Build.MODEL)
        // The false argument runs crash reporting in non-debug mode, tagged with the app channel
        // and device model.
        CrashReport.initCrashReport(this, AppConstantUtils.buglyKey, false, userStrategy)
    }

    private fun initUm() {
        val key = AppConstantUtils.umKey
        val channel = ChannelUtils.getAppChannel()
        // The policy grant is submitted before preInit and init, which both use the same key and
        // channel.
        UMConfigure.submitPolicyGrantResult(this, true)
        UMConfigure.preInit(this, key, channel)
        UMConfigure.init(this, key, channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        UMConfigure.setLogEnabled(false)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    /**
     * 交由 Glide 释放内存
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Glide shrinks its caches according to the trim level the system reports.
        Glide.get(this).trimMemory(level)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).onLowMemory()
    }
}
