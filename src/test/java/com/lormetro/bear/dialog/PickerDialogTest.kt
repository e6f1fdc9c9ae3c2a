/*
 * Exercises PickerDialog in its options, address and date settings. Each check shows a picker,
 * presses a header button and reads what the listener reported. Every listener writes into the
 * shared got field. press() first resets got to "none", so a cancel press or a listener that never
 * fires leaves "none". wheel() reads the wheels straight from the dialog's wheelOptions container.
 */
package com.lormetro.bear.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import com.lormetro.bear.R
import com.lormetro.bear.layout.picker.BasePickerView
import com.lormetro.bear.utils.DateUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PickerDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Holds the last listener output. It is written by the listeners each test installs and reset
     * by press().
     */
    private var got = ""

    // Shows the picker, presses a header button, checks the picker closed and returns what was reported.
    private fun press(picker: BasePickerView, id: Int = R.id.btnSubmit): String {
        got = "none"
        picker.show()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(id)!!.performClick()
        assertFalse(dialog.isShowing)
        return got
    }

    private fun options(setup: PickerDialog<String>.() -> Unit) = PickerDialog<String>(activity).apply {
        setOnOptionsSelectListener { a, b, c -> got = "$a$b$c" }
        setup()
    }

    private fun wheel(i: Int): NumberPicker {
        val group = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.wheelOptions)!!
        // Wheels sit at even child indices, so i * 2 skips the child placed between neighbouring
        // wheels.
        return group.getChildAt(i * 2) as NumberPicker
    }

    @Test
    fun optionsPickerReportsLinkedIndices() {
        val first = listOf("A", "B")
        val second = listOf(listOf("a"), listOf("b1", "b2"))
        val third = listOf(listOf(listOf("x")), listOf(listOf("y"), listOf("z1", "z2", "z3")))

        // With only a first list, the extra selections fall back to 0 and the second wheel is
        // hidden, so (1, 1, 1) reports "100".
        assertEquals("100", press(options { setPicker(first); setSelectOptions(1, 1, 1) }))
        assertEquals(View.GONE, wheel(1).visibility)

        // In linked mode the second wheel shows the chosen first item's sublist. Index 5 is beyond
        // b1 and b2, so it ends on the last entry and the result is "110".
        assertEquals("110", press(options { setPicker(first, second, true); setSelectOptions(1, 5) }))
        assertArrayEquals(arrayOf("b1", "b2"), wheel(1).displayedValues)
        assertEquals(View.GONE, wheel(2).visibility)

        assertEquals("112", press(options { setPicker(first, second, third, true); setSelectOptions(1, 1, 2) }))
        assertArrayEquals(arrayOf("z1", "z2", "z3"), wheel(2).displayedValues)
        // Index 0 selects A, whose sublists hold one entry each, so the requested 1 and 2 both
        // become 0.
        assertEquals("000", press(options { setPicker(first, second, third, true); setSelectOptions(0, 1, 2) }))

        assertEquals("none", press(options { setPicker(first) }, R.id.btnCancel))
    }

    @Test
    fun addressPickerJoinsAddressWithoutCityDistrict() {
        // The constructor's second and third arguments set address mode and the option. Option 1
        // reports the province only, options 2 and 4 add the city, and option 3 goes down to the
        // area; unused parts stay empty. For the municipality cases the joined address leaves out
        // the city part, while the separate city field still carries it.
        fun address(option: Int, p: Int, c: Int, a: Int) = press(PickerDialog<String>(activity, 1, option).apply {
            setOnCitySelectListener { address, province, city, area -> got = "$address|$province|$city|$area" }
            setSelectOptions(p, c, a)
        })
        assertEquals("河北省|河北省|河北省|", address(1, 1, 0, 0))
        assertEquals("广东省深圳市|广东省|深圳市|", address(2, 2, 1, 0))
        assertEquals("北京市|北京市|市辖区|", address(2, 0, 0, 0))
        assertEquals("广东省深圳市|广东省|深圳市|", address(4, 2, 1, 0))
        assertEquals("北京市西城区|北京市|市辖区|西城区", address(3, 0, 0, 1))
        assertEquals("河北省唐山市古冶区|河北省|唐山市|古冶区", address(3, 1, 1, 2))
    }

    @Test
    fun datePickerReportsTimeWithinRange() {
        val format = DateUtils.DATE_FORMAT_YMDHM
        var date: Date? = null
        fun time(setup: PickerDialog<Any>.() -> Unit) = press(PickerDialog<Any>(activity, 2, 5).apply {
            setOnTimeSelectListener { text, d -> got = text; date = d }
            setup()
        })
        // The reported text follows DATE_FORMAT_YMDHM, and the Date equals the parsed value, leap
        // day included.
        assertEquals("2024-02-29 13:45", time { setTime(format.parse("2024-02-29 13:45")) })
        assertEquals(format.parse("2024-02-29 13:45"), date)
        // A time outside setRange is moved to the nearest edge year only. 2030-01-31 08:05 becomes
        // 2010 with the same month, day and time, and 1990 becomes 2000.
        assertEquals("2010-01-31 08:05", time { setRange(2000, 2010); setTime(format.parse("2030-01-31 08:05")) })
        assertEquals("2000-12-31 23:59", time { setRange(2000, 2010); setTime(format.parse("1990-12-31 23:59")) })
    }
}
