/*
 * Debounces clicks with one timestamp shared by all callers.
 */
package com.lormetro.bear.utils

import android.os.SystemClock

/**
 * 防重复点击
 */
object DoubleUtils {

    private const val INTERVAL = 500L
    private var lastClickTime = -1L

    /** 距上次调用不足 INTERVAL 毫秒返回 true */
    @JvmStatic
    @Synchronized
    fun isFastDoubleClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // -1 marks that there was no earlier call. For example, calls at 1000 and 1300 ms return
        // false and then true. Every call, fast or not, moves the timestamp forward.
        val fast = lastClickTime >= 0 && now - lastClickTime < INTERVAL
        lastClickTime = now
        return fast
    }
}
