/*
 * Reads the saved day/night mode from SPUtils on each access, defaulting to SYSTEM.
 */
package com.lormetro.bear.helper

import com.lormetro.bear.KConstants
import com.lormetro.bear.mode.DayNightMode
import com.lormetro.bear.utils.SPUtils

class DayNightHelper {
    companion object {
        val dayNightMode: DayNightMode
            get() {
                val string = SPUtils.getInstance().getString(KConstants.day_night_mode, DayNightMode.SYSTEM.getName())
                // The stored text must match a DayNightMode constant name exactly, otherwise
                // valueOf throws.
                return DayNightMode.valueOf(string!!)

            }
    }
}
