/*
 * Checks the window flags, bar colours and system UI visibility that ImmersiveManager leaves on an
 * activity. activity() builds an AppCompat activity with a no-action-bar theme. It starts with
 * both translucent flags and blue bars, so any change shows against that baseline. state() packs
 * the relevant flags, both colours and the visibility bits into one list, so one comparison covers
 * everything.
 */
package com.lormetro.bear.helper

import android.graphics.Color
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS as DRAWS
import android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION as T_NAV
import android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS as T_STATUS
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImmersiveManagerTest {
    /**
     * Lets content draw beneath the status bar while keeping insets stable.
     */
    private val full = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    private val hideNav = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    private val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

    private fun activity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).apply {
        get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
    }.create().get().apply {
        // With translucent flags and blue colours as the starting point, a call that does nothing
        // leaves exactly these values.
        window.addFlags(T_STATUS or T_NAV)
        window.statusBarColor = Color.BLUE
        window.navigationBarColor = Color.BLUE
    }

    /** bar flags, status colour, navigation colour, system ui visibility */
    private fun state(a: AppCompatActivity) = a.window.run {
        // Masks only the bar-background and translucent flags, so unrelated window flags cannot
        // affect the comparison.
        listOf(attributes.flags and (DRAWS or T_STATUS or T_NAV), statusBarColor, navigationBarColor,
            decorView.systemUiVisibility)
    }

    @Test
    fun immersiveMakesBarsColouredAndContentFull() {
        val a = activity()
        ImmersiveManager.immersiveAboveAPI23(a, Color.RED, Color.GREEN, true)
        // The call replaces both translucent flags with DRAWS and sets the given colours. Its
        // final true adds the light status bar bit.
        assertEquals(listOf(DRAWS, Color.RED, Color.GREEN, full or hideNav or light), state(a))
    }

    @Test
    fun immersiveMarginBranches() {
        val both = activity()
        ImmersiveManager.immersiveAboveAPI23(both, true, true, 0, Color.GREEN, false)
        // With both margin flags true and light false, the colours still apply but the visibility
        // stays 0.
        assertEquals(listOf(DRAWS, 0, Color.GREEN, 0), state(both))
        val nav = activity()
        ImmersiveManager.immersiveAboveAPI23(nav, false, true, Color.RED, Color.GREEN, true)
        // With navigation true only, the visibility lacks hideNav, and the light bit is still
        // added.
        assertEquals(listOf(DRAWS, Color.RED, Color.GREEN, full or light), state(nav))
        val status = activity()
        val before = state(status)
        ImmersiveManager.immersiveAboveAPI23(status, true, false, Color.RED, Color.GREEN, true)
        // With status true and navigation false, everything stays exactly as built.
        assertEquals(before, state(status))
        // requestFeature after setContentView throws; the call is then left undone
        val late = activity()
        late.setContentView(View(late))
        val unchanged = state(late)
        ImmersiveManager.immersiveAboveAPI23(late, Color.RED, Color.GREEN, true)
        assertEquals(unchanged, state(late))
    }

    @Test
    fun fitStatusAndNavigationBar() {
        val a = activity()
        a.setContentView(FrameLayout(a))
        ImmersiveManager.fitStatusBar(a, true, true)
        ImmersiveManager.fitNavigationBar(a, Color.GREEN)
        // fitStatusBar makes the status bar transparent and the content's first child fit system
        // windows. fitNavigationBar then colours the navigation bar.
        assertEquals(listOf(DRAWS, Color.TRANSPARENT, Color.GREEN, full or light), state(a))
        assertTrue(a.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0).fitsSystemWindows)
        val plain = activity()
        ImmersiveManager.fitStatusBar(plain, false, false)
        // With both arguments false, translucent navigation and its blue colour remain. The status
        // bar still turns transparent and the content goes full screen, without the light bit.
        assertEquals(listOf(DRAWS or T_NAV, Color.TRANSPARENT, Color.BLUE, full), state(plain))
    }
}
