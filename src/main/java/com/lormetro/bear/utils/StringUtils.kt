/*
 * Resolves a string resource through the application context, so it works without an Activity.
 */
package com.lormetro.bear.utils

import androidx.annotation.StringRes
import com.lormetro.bear.KApplication

object StringUtils {

    /** 应用的字符串资源 */
    @JvmStatic
    fun getString(@StringRes resId: Int): String = KApplication.getApplication().getString(resId)
}
