/*
 * Hosts the main screen: four fragments in a ViewPager, paged by a MagicIndicator bottom bar whose
 * tabs come from PythonTabs.main(). initView first sets dark system bars and sizes the bottom bar
 * for the navigation-bar insets, then wires the fragments, tab adapter and pager together.
 * initData calls GuiYinUploadUtils and tells AdControlManager the home screen exists. Each resume
 * reloads the half-screen and banner ads with the user's VIP flag, and back presses go through
 * AppExit.
 */
package com.lanrania.module_host

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.lanrania.lib_base.activity.BaseActivity
import com.lanrania.lib_base.upload.GuiYinUploadUtils
import com.lanrania.lib_base.utils.AppExit
import com.lanrania.module_ad_switch_manager.AdShowHelper
import com.lanrania.module_ad_switch_manager.control.AdControlManager
import com.lanrania.module_ad_switch_manager.control.utils.UserDeviceUtils
import com.lanrania.module_custom.R
import com.lanrania.module_custom.navigation.PythonMainTabAdapter
import com.lanrania.module_custom.navigation.PythonTabs
import com.lanrania.module_custom.ui.ExtensionsFragment
import com.lanrania.module_custom.ui.HomeFragment
import com.lanrania.module_custom.ui.PracticeFragment
import com.lanrania.module_host.adapter.DefaultViewPagerAdapter
import com.lanrania.module_host.databinding.ActivityMainBinding
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.ui.MineFragment
import java.util.ArrayList
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MainActivity : BaseActivity<ActivityMainBinding>() {
    override fun createViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    override fun initView() {
        ImmersionBar.with(this, false)
            .statusBarDarkFont(false)
            .init()
        // This fixed colour stays only until updateStatusBarForPage runs on a page selection,
        // which switches it to pyc_surface.
        window.navigationBarColor = Color.parseColor("#121A21")
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightNavigationBars = false
        }
        // Bar height and the insets listener are set up before the navigator is attached, so the
        // bar is sized before its tabs are laid out.
        configureNightTerminalChrome()
        initNavAdapter()
    }

    override fun initData() {
        GuiYinUploadUtils.openAction(this,application)
        AdControlManager.setHomeActivityExist(true)//记录主页已经创建
    }

    private fun initNavAdapter() {
        val mFragments: MutableList<Fragment> = ArrayList()
        mFragments.add(HomeFragment())
        mFragments.add(PracticeFragment())
        mFragments.add(ExtensionsFragment())
        mFragments.add(MineFragment())
        val mainTabs = PythonTabs.main()
        // Throws IllegalStateException if the counts differ; the fragment order here must match
        // the tab order from PythonTabs.main(), or a tab would show the wrong page.
        check(mFragments.size == mainTabs.size) { "底部 Tab 数量必须与页面数量一致" }
        val adapter = PythonMainTabAdapter(binding.viewPager, mainTabs)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = adapter
        commonNavigator.isAdjustMode = true
        binding.magicIndicator.navigator = commonNavigator
        binding.viewPager.adapter = DefaultViewPagerAdapter(
            supportFragmentManager,  mFragments, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )
        // A limit equal to the page count keeps all four fragments alive, so switching tabs never
        // rebuilds them.
        binding.viewPager.offscreenPageLimit = mFragments.size
        // Forwards the pager's scroll and selection events to the indicator so the highlighted tab
        // follows swipes.
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
        binding.viewPager.addOnPageChangeListener(object :
            ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateStatusBarForPage(position)
            }
        })
        binding.viewPager.setCurrentItem(0, false)
    }

    private fun configureNightTerminalChrome() {
        val barHeight = resources.getDimensionPixelSize(R.dimen.pyc_bottom_bar_height)
        // 8 dp in pixels, e.g. density 3.0 gives 24 px, used as side padding.
        val sidePadding = (8 * resources.displayMetrics.density).toInt()
        binding.magicIndicator.setBackgroundColor(getColor(R.color.pyc_surface))
        binding.magicIndicator.elevation = 8 * resources.displayMetrics.density
        binding.line.setBackgroundColor(getColor(R.color.pyc_line))
        binding.viewPager.setBackgroundColor(getColor(R.color.pyc_app_bg))
        binding.magicIndicator.layoutParams =
            binding.magicIndicator.layoutParams.apply { height = barHeight }
        // Grows the bar by the navigation-bar inset, e.g. barHeight 168 px plus a 48 px inset gives
        // 216 px with 48 px bottom padding, so the tabs sit above the system bar. Insets are
        // returned unconsumed so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.magicIndicator) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            val targetHeight = barHeight + bottom
            // Reassigning layoutParams requests a new layout, so it is done only when the height
            // actually changes.
            if (v.layoutParams.height != targetHeight) {
                v.layoutParams = v.layoutParams.apply { height = targetHeight }
            }
            v.setPadding(sidePadding, 0, sidePadding, bottom)
            insets
        }
    }

    /**
     * position is not read; every page gets the same light-text status bar and pyc_surface
     * navigation bar.
     */
    private fun updateStatusBarForPage(position: Int) {
        ImmersionBar.with(this, false)
            .statusBarDarkFont(false)
            .init()
        window.navigationBarColor = getColor(R.color.pyc_surface)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            isAppearanceLightNavigationBars = false
        }
    }

    /**
     * super is not called because AppExit decides whether this press finishes the app or only
     * shows the toast.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        AppExit.onBackPressed(
            this,
            onFirstPress = {
                ToastUtils.showShort(getString(com.mingzhi.lib_base.R.string.base_app_exit_one_more_press))
            }
        )
    }

    override fun onResume() {
       // Both ads are requested before super.onResume on every resume, with the VIP flag passed in
       // for the helper to act on.
       AdShowHelper.loadHalfInteractionAd(this, UserInfoManger.checkVip(), "home_half_interaction")
       AdShowHelper.loadBannerAd(this,"home_banner_page", UserInfoManger.checkVip(), binding.adFrameLayout)
       super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Battery listener is removed once the activity is destroyed.
        UserDeviceUtils.unRegisterBatteryChangeListener()
    }
    companion object {
        /**
         * Takes an Activity, so the intent can start without a new-task flag.
         */
        fun start(context: Activity) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
        }

    }

}
