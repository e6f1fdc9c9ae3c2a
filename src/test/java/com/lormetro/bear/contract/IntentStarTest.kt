/*
 * Robolectric tests for IntentStar that check the intents and broadcasts it sends, without
 * launching real apps. Each test reads started activities in order from the shadow application or
 * activity. The @Before step resets static state that would otherwise leak between tests. The tick
 * helper moves the main-looper clock past the click debounce, and until polls for results posted
 * from background threads.
 */
package com.lormetro.bear.contract

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Looper
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.lormetro.bear.KApplication
import com.lormetro.bear.R
import com.lormetro.bear.mode.PictureRops
import com.lormetro.bear.utils.DoubleUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntentStarTest {
    private val app = KApplication.getApplication()
    private val pm get() = shadowOf(app.packageManager)
    /**
     * Content URI prefix shared by the asserted data strings for files in filesDir; for example,
     * a.apk is expected as this prefix plus "a.apk".
     */
    private val auth = "content://com.lormetro.bear.provider/files/"

    @Before
    fun reset() {
        // sandbox statics: cached app, provider roots in the last test's dataDir, last click
        ReflectionHelpers.setStaticField(IntentStar::class.java, "sApplication", null)
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
        ReflectionHelpers.setStaticField(DoubleUtils::class.java, "lastClickTime", -1L)
    }

    /**
     * One second is well past the 500 ms debounce, so the next IntentStar call is not dropped as a
     * double click.
     */
    private fun tick() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun until(ok: () -> Boolean) {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds in all, and runs pending
        // main-looper tasks each round.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (ok()) return; Thread.sleep(20) }
    }
    private fun next(): Intent? = shadowOf(app).nextStartedActivity
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Writes one character so the file exists, because the install assertions below expect nothing
     * to start for a missing file.
     */
    private fun file(name: String) = File(app.filesDir, name).apply { writeText("x") }

    @Test
    fun installOpensPackageArchive() {
        val f = file("a.apk")
        IntentStar.installApp(f.path)
        IntentStar.installApp(f)
        // The path overload and the File overload must produce the same intent.
        for (i in listOf(next()!!, next()!!)) {
            assertEquals(Intent.ACTION_VIEW, i.action)
            assertEquals(auth + "a.apk", i.dataString)
            assertEquals("application/vnd.android.package-archive", i.type)
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
            // Masking checks that both bits are set without requiring an exact flags value.
            assertEquals(flags, i.flags and flags)
        }
        IntentStar.installApp(File(app.filesDir, "none.apk"))
        assertNull(next())
        val a = activity()
        IntentStar.installApp(a, f.path, 7)
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(7, r.requestCode)
        assertEquals(auth + "a.apk", r.intent.dataString)
        // The activity-result overload starts from an activity, so NEW_TASK must be absent.
        assertEquals(0, r.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun uninstallDeletesPackage() {
        val a = activity()
        // An empty package name is ignored, so only the second call queues a result request and
        // the queue is empty afterwards.
        IntentStar.uninstallApp(a, "", 3)
        IntentStar.uninstallApp(a, "com.x", 3)
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_DELETE to "package:com.x", r.intent.action to r.intent.dataString)
        assertNull(shadowOf(a).nextStartedActivityForResult)
    }

    @Test
    fun broadcastsReachEachReceiver() {
        IntentStar.installApp(app, "/p")
        IntentStar.notification(app, "t", 5)
        // With no matching receiver registered, neither call broadcasts anything.
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
        // Two receivers share one action and a third listens for another action, to prove that
        // each registered receiver gets its own explicit intent.
        for ((n, action) in listOf("R1" to "system_receiver", "R2" to "system_receiver", "R3" to "action_download")) {
            val cn = ComponentName(app.packageName, n)
            pm.addReceiverIfNotPresent(cn)
            pm.addIntentFilterForReceiver(cn, IntentFilter(action))
        }
        IntentStar.installApp(app, "/p")
        IntentStar.notification(app, "t", 5)
        val sent = shadowOf(app).broadcastIntents
        assertEquals(listOf("R1", "R2", "R3"), sent.map { it.component!!.className })
        // Install sends business code 0 and notification sends 1. The notification text travels in
        // the same path extra.
        assertEquals(listOf(0, 0, 1), sent.map { it.getIntExtra("key_businesscode", -1) })
        assertEquals(listOf("/p", "/p", "t"), sent.map { it.getStringExtra("apk_install_path") })
    }

    @Test
    fun installedAndSystem() {
        // One package is flagged as system and one is a plain user package; com.no stays
        // uninstalled.
        for ((name, flags) in listOf("com.sys" to ApplicationInfo.FLAG_SYSTEM, "com.user" to 0)) {
            pm.installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name; this.flags = flags }
            })
        }
        // A package counts as installed when the package manager knows it; counting as system also
        // needs FLAG_SYSTEM.
        assertEquals(listOf(true, true, false), listOf("com.sys", "com.user", "com.no").map { IntentStar.isAppInstalled(it) })
        assertEquals(listOf(true, false, false), listOf("com.sys", "com.user", "com.no").map { IntentStar.isAppSystem(it) })
    }

    @Test
    fun foregroundFromRunningProcesses() {
        val am = shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        fun fg(name: String, importance: Int): Boolean {
            // Each call replaces the whole process list, so only the one given process is visible.
            am.setProcesses(listOf(RunningAppProcessInfo().apply { processName = name; this.importance = importance }))
            return IntentStar.isAppForeground()
        }
        assertTrue(fg(app.packageName, RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
        assertFalse(fg(app.packageName, RunningAppProcessInfo.IMPORTANCE_CACHED))
        // Foreground requires both the app's own process name and foreground importance.
        assertFalse(fg("other", RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
    }

    @Test
    fun launchAppStartsLauncher() {
        // A1 runs in a separate remote process and A2 in the package's main process; the
        // assertions expect A2 to be launched.
        for ((n, proc) in listOf("A1" to "com.g:remote", "A2" to "com.g")) {
            val cn = ComponentName("com.g", n)
            pm.addActivityIfNotPresent(cn).processName = proc
            pm.addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        ShadowLog.clear()
        IntentStar.launchApp("com.none")
        assertNull(next())
        // A package without a launcher activity logs this exact message and starts nothing.
        assertTrue(ShadowLog.getLogs().any { it.msg == "Didn't exist launcher activity." })
        IntentStar.launchApp("com.g")
        assertEquals(ComponentName("com.g", "A2"), next()!!.component)
        val a = activity()
        IntentStar.launchApp(a, "com.g", 4)
        val r = shadowOf(a).nextStartedActivityForResult
        assertEquals(4 to "A2", r.requestCode to r.intent.component!!.className)
    }

    @Test
    fun gotoMarketPicksStore() {
        for ((maker, store) in listOf("Xiaomi" to "com.xiaomi.market", "HUAWEI" to "com.huawei.appmarket", "x" to null)) {
            // MANUFACTURER is a static final field, so it is overwritten by reflection to choose
            // the store.
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
            assertTrue(IntentStar.gotoMarket("com.g"))
            val i = next()!!
            // Every maker gets the same market URI and only the target package differs; an unknown
            // maker leaves the package null.
            assertEquals("market://details?id=com.g" to store, i.dataString to i.`package`)
        }
        // An empty package name returns false instead of starting anything.
        assertFalse(IntentStar.gotoMarket(""))
    }

    @Test
    fun routesCarryExtras() {
        IntentStar.launchWebPage("T", "u")
        // The second call falls inside the debounce window, so only the first intent is queued.
        IntentStar.launchWebPage("v")
        var i = next()!!
        assertEquals(listOf("livery_scheme://com.lormetro.very/webpage", "u", "T"),
            listOf(i.dataString, i.getStringExtra("url"), i.getStringExtra("title")))
        assertNull(next())
        tick()
        IntentStar.launchWebPage("v")
        // The single-argument form sends an empty title, not null.
        assertEquals("", next()!!.getStringExtra("title"))
        // Eight overloads: the first four pass ids and the last four pass paths, and calls 1 and 5
        // pass true for full screen.
        val calls = with(IntentStar) { listOf<() -> Unit>({ preview(5) }, { preview(5, true) },
            { preview(intArrayOf(5)) }, { preview(intArrayOf(5), false) }, { preview("p") },
            { preview("p", true) }, { preview(listOf("p")) }, { preview(listOf("p"), false) }) }
        for ((k, call) in calls.withIndex()) {
            tick()
            call()
            // Each overload is called twice per round to check that the debounce still drops the
            // repeat.
            call()
            i = next()!!
            assertNull(next())
            assertEquals("livery_scheme://com.lormetro.very/picture", i.dataString)
            val r = i.getSerializableExtra("picture_info") as PictureRops
            // k % 4 == 1 matches calls 1 and 5, which pass true and must give full 2. Both false
            // and the default give 1.
            assertEquals(if (k % 4 == 1) 2 else 1, r.full)
            assertEquals(if (k < 4) listOf(5) else listOf("p"), r.pictureIds?.toList() ?: r.picturePaths)
        }
    }

    @Test
    fun launchBrowserChecksUrl() {
        val server = MockWebServer()
        // The first request gets 200 and the second gets 404, matching the two launchBrowser calls
        // in order.
        server.enqueue(MockResponse())
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        val ok = server.url("/ok").toString()
        IntentStar.launchBrowser(app, ok)
        var i: Intent? = null
        // The URL check runs off the main thread, so the test polls until the intent appears.
        until { next()?.also { i = it } != null }
        assertEquals(Intent.ACTION_VIEW to ok, i!!.action to i!!.dataString)
        tick()
        IntentStar.launchBrowser(app, server.url("/no").toString())
        val text = app.getString(R.string.atlocation_notavailable)
        until { ShadowToast.getTextOfLatestToast() == text }
        // A 404 shows the not-available toast and starts no activity.
        assertEquals(text to null, ShadowToast.getTextOfLatestToast() to next())
        server.shutdown()
    }

    @Test
    fun launchAppWithOffersChooser() {
        // Maps txt to a known MIME type so that the inner intent's type can be asserted.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        val f = file("f.txt")
        IntentStar.launchAppWith(f.path)
        IntentStar.launchAppWith(f)
        for (c in listOf(next()!!, next()!!)) {
            assertEquals(Intent.ACTION_CHOOSER, c.action)
            assertEquals(app.getString(R.string.an_open_with), c.getCharSequenceExtra(Intent.EXTRA_TITLE))
            // The chooser wraps a VIEW intent that carries the content URI and the MIME type
            // derived from the extension.
            val i = c.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(listOf(Intent.ACTION_VIEW, auth + "f.txt", "text/plain"), listOf(i.action, i.dataString, i.type))
        }
    }
}
