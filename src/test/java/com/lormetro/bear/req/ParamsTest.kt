/*
 * Checks the keys the request-parameter builders put into their maps, and that a LiveryRops
 * survives a Parcel round trip with its null field intact.
 */
package com.lormetro.bear.req

import android.os.Parcel
import com.lormetro.bear.https.ConvertBuilder
import com.lormetro.bear.mode.LiveryRops
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParamsTest {
    class Convert : ConvertBuilder<Convert>()

    @Test
    fun buildersPutTheirKeys() {
        assertEquals(mapOf("park_code" to "P", "page" to 2, "page_items" to 20),
            OrderParams().park("P").page(2).pageSize(20))
        /**
         * A second park call overwrites park_code, as a map keeps one value per key.
         */
        assertEquals(mapOf("park_code" to "Q"), Convert().park("P").park("Q"))
    }

    @Test
    fun kotlinParamsPutParkAndPage() {
        // The Kotlin builders take the page as a String and store it as given.
        assertEquals(mapOf("park_code" to "P", "page" to "3"), KOrderParams().park("P").page("3"))
        assertEquals(mapOf("park_code" to "Q", "page" to "1"), KParkParams().page("1").park("Q"))
    }

    @Test
    fun liveryRopsThroughParcel() {
        val parcel = Parcel.obtain()
        LiveryRops("a", null, 2, true, false).writeToParcel(parcel, 0)
        // Rewinds the parcel so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0)
        val r = LiveryRops.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        assertEquals(listOf("a", null, 2, true, false),
            listOf(r.copyRightAuthor, r.copyRightDes, r.hasSearch, r.hideCopyRightAuthor, r.showCopyRightLink))
    }
}
