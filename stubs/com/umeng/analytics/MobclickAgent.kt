/*
 * Stand-in for Umeng's page analytics, which is not served: records nothing.
 */
package com.umeng.analytics

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL }

    @JvmStatic fun setPageCollectionMode(mode: PageMode) = Unit
}
