/*
 * Checks that settings written through a ConvertBuilder are persisted and read back by
 * BaseBuilder, LiveryHelper and BaseRequest, and what they yield when nothing is stored.
 * BaseBuilder caches the loaded OriginReq and LiveryRops, so each test clears the preferences and
 * those caches first, and a test that saves clears them again to force a reload from storage.
 */
package com.lormetro.bear.https

import android.content.Context
import com.lormetro.bear.KApplication
import com.lormetro.bear.helper.DayNightHelper
import com.lormetro.bear.helper.LiveryHelper
import com.lormetro.bear.mode.DayNightMode
import com.lormetro.bear.req.OriginReq
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    class Store : ConvertBuilder<Store>() {
        /**
         * Edits the builder's OriginReq and LiveryRops in place, then the two build calls store
         * them.
         */
        fun save(url: String) = apply {
            getOriginReq()!!.apply {
                baseUrl = url
                defaultPlatFormHost = "def"
                platform.put(2, OriginReq.Platform("p2"))
            }
            getLiveryRops()!!.apply { copyRightAuthor = "me"; hasSearch = 3; showCopyRightLink = true }
        }.buildOriginReq().buildLiveryRops()
    }

    private val sp get() = KApplication.getApplication().getSharedPreferences("Aliff", Context.MODE_PRIVATE)

    @Before
    fun clear() {
        sp.edit().clear().commit()
        BaseBuilder.originParamReq = null
        BaseBuilder.mLiveryRops = null
    }

    /**
     * platformHost returns a direct host first, else goes by platform: -1 gives baseUrl, 0 the
     * default host, and any other number its entry's host, as storedSettingsReadBack traces.
     */
    private fun host(platform: Int, direct: String? = null) =
        BaseRequest().apply { this.platform = platform; platformHost = direct }.platformHost

    @Test
    fun storedSettingsReadBack() {
        Store().save("https://a/")
        // Drops the cached objects so the getters below must load from preferences.
        BaseBuilder.originParamReq = null
        BaseBuilder.mLiveryRops = null
        val req = BaseBuilder.originReq
        assertEquals("https://a/", req.baseUrl)
        assertEquals("p2", req.platform.get(2).platformHost)
        for (rops in listOf(BaseBuilder.liveryRops, LiveryHelper.instance.liveryRops!!)) {
            assertEquals("me", rops.copyRightAuthor)
            assertEquals(3, rops.hasSearch)
            assertEquals(true, rops.showCopyRightLink)
            assertEquals(false, rops.hideCopyRightAuthor)
        }
        assertEquals(listOf("https://a/", "def", "p2", "h"), listOf(host(-1), host(0), host(2), host(2, "h")))
    }

    @Test
    fun defaultsWhenNothingStored() {
        assertEquals("", BaseBuilder.originReq.baseUrl)
        assertEquals(0, BaseBuilder.originReq.platform.size())
        with(BaseBuilder.liveryRops) {
            assertEquals(listOf(null, null, 0, false, false),
                listOf(copyRightAuthor, copyRightDes, hasSearch, hideCopyRightAuthor, showCopyRightLink))
        }
        // LiveryHelper has no LiveryRops until one is stored, while BaseBuilder hands out a
        // default one.
        assertNull(LiveryHelper.instance.liveryRops)
        assertEquals("", host(-1))
        assertEquals("h", host(0, "h"))
    }

    @Test
    fun dayNightModeIsStoredOrSystem() {
        assertEquals(DayNightMode.SYSTEM, DayNightHelper.dayNightMode)
        sp.edit().putString("daynight_mode", DayNightMode.NIGHT.getName()).commit()
        assertEquals(DayNightMode.NIGHT, DayNightHelper.dayNightMode)
    }
}
