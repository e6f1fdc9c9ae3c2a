/*
 * Returns the current display width in pixels from the application's display metrics.
 */
package com.lormetro.bear.utils

import com.lormetro.bear.KApplication

object ScreenUtils {

    /** 屏幕宽度(px) */
    @JvmStatic
    fun getDeviceWidth(): Int = KApplication.getApplication().resources.displayMetrics.widthPixels
}
