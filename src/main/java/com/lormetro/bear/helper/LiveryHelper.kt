/*
 * Lazily created singleton whose liveryRops getter re-reads the stored LiveryRops under
 * livery_rops_key on every access, without caching.
 */
package com.lormetro.bear.helper

import com.lormetro.bear.KConstants
import com.lormetro.bear.mode.LiveryRops
import com.lormetro.bear.utils.SPUtils

class LiveryHelper private constructor() {
    val liveryRops: LiveryRops?
        get() = SPUtils.getInstance().getObject<LiveryRops>(KConstants.livery_rops_key)

    companion object {
        val instance: LiveryHelper by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { LiveryHelper() }
    }
}
