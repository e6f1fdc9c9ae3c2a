/*
 * Runs HttpDispatcher's download paths end to end against a local MockWebServer. It checks the
 * files, listener events, stored rows, notifications and broadcasts. The server's behaviour
 * depends on words in the path: "missing" gives a 404, "empty" an empty body, "norange" ignores
 * Range, "short" cuts ranged bodies, and "slow" throttles. Every Range header served is recorded
 * in ranges. Listener L logs each callback as a string, with progress prefixed by "#". download()
 * starts a transfer and polls until L reports done, draining the main looper so that posted
 * callbacks run.
 */
package com.lormetro.bear.https

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lormetro.bear.KApplication
import com.lormetro.bear.R
import com.lormetro.bear.enumc.CmdCode
import com.lormetro.bear.helper.NotificationMgr
import com.lormetro.bear.listener.DownloaderListener
import com.lormetro.bear.mode.DownloadRops
import com.lormetro.bear.utils.DoubleUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * 4096 bytes of a repeating 0 to 250 pattern, so a missing or misplaced byte shows up in
     * contentEquals.
     */
    private val body = ByteArray(4096) { (it % 251).toByte() }
    private val app get() = KApplication.getApplication()
    /**
     * Range headers seen by the server, null where none was sent. They are appended under a lock
     * from the server's thread.
     */
    private val ranges = mutableListOf<String?>()
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(r: RecordedRequest): MockResponse {
                if (r.path.contains("missing")) return MockResponse().setResponseCode(404)
                val data = if (r.path.contains("empty")) ByteArray(0) else body
                val range = if (r.path.contains("norange")) null else r.getHeader("Range")
                synchronized(ranges) { ranges += range }
                // Takes the start offset from "bytes=N-", or 0 when no Range was sent. For
                // example, "bytes=1000-" gives from 1000 and a 206 reply holding bytes 1000 to
                // 4095.
                val from = range?.substringAfter('=')?.substringBefore('-')?.toInt() ?: 0
                val res = MockResponse().setResponseCode(if (range == null) 200 else 206)
                    .setBody(Buffer().write(data, from, (if (r.path.contains("short") && range != null) 1000 else data.size) - from))
                // Slow paths send 1024 bytes every 600 ms, so 4096 bytes take about 2.4 s and a
                // listener can act between progress steps.
                return if (r.path.contains("slow")) res.throttleBody(1024, 600, TimeUnit.MILLISECONDS) else res
            }
        }
    }
    private val http = HttpDispatcher(QuietObserver)

    class L : DownloaderListener {
        val ev = mutableListOf<String>()
        var onProg: (DownloadRops) -> Unit = {}
        // Counts as done once the last event is anything but a progress entry.
        val done get() = ev.isNotEmpty() && !ev.last().startsWith("#")
        override fun onSuccess(rops: DownloadRops) { ev += "success" }
        override fun onProgress(rops: DownloadRops) { ev += "#${rops.progress}"; onProg(rops) }
        override fun onFailure(message: String?) { ev += "failure:$message" }
        override fun onPaused() { ev += "paused" }
        override fun onCanceled() { ev += "canceled" }
    }

    @After fun stop() = server.shutdown()

    private fun rops(name: String, id: Int = -1) = DownloadRops(server.url("/$name").toString()).also { it.id = id }
    private fun file(name: String) = File(app.filesDir, "Aliff/download/$name")

    private fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            assertTrue("timeout", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun download(r: DownloadRops, l: L = L()): L {
        // Resets DoubleUtils.lastClickTime before each call, so a download started right after the
        // previous one in the same test still runs.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1)
        http.download(r, l)
        await { l.done }
        return l
    }

    @Test fun downloadWritesFileReportsAndRecordsRow() {
        val l = download(rops("d1.bin", 41))
        assertTrue(l.ev.first().startsWith("#"))
        assertEquals("success", l.ev.last())
        assertTrue(body.contentEquals(file("d1.bin").readBytes()))
        val row = http.queryDownloadWithId(41)
        // The row records success status, the full 4096-byte length and progress 100.
        assertEquals(listOf(CmdCode.download_status_success, 4096L, 100), listOf(row.finished, row.length, row.progress))
    }

    @Test fun downloadResumesPartAndSkipsWholeFile() {
        file("r1.bin").apply { parentFile!!.mkdirs() }.writeBytes(body.copyOf(1000))
        assertEquals("success", download(rops("r1.bin")).ev.last())
        // The first request carries no Range. The second resumes from the 1000 bytes already on
        // disk.
        assertEquals(listOf(null, "bytes=1000-"), ranges)
        assertTrue(body.contentEquals(file("r1.bin").readBytes()))
        // A second run on the complete file reports only success, with no progress, and adds a
        // single request, bringing the total to three.
        assertEquals(listOf("success"), download(rops("r1.bin")).ev)
        assertEquals(3, server.requestCount)
    }

    @Test fun downloadRestartsWhenRangeIsIgnoredAndFailsWhenCutShort() {
        file("norange.bin").apply { parentFile!!.mkdirs() }.writeBytes(body.copyOf(1000))
        // The server answers the norange path with the whole body even when asked for a range. The
        // expected result is a correct file, not the planted prefix followed by the full body.
        assertEquals("success", download(rops("norange.bin")).ev.last())
        assertTrue(body.contentEquals(file("norange.bin").readBytes()))
        assertEquals("failure:" + app.getString(R.string.download_failure), download(rops("short.bin")).ev.last())
    }

    @Test fun failuresEndInOnFailureAndQueriesReturnRows() {
        // single() requires that a 404 produces exactly one event and no progress; the message
        // must include the code.
        val missing = download(rops("missing.bin", 51)).ev.single()
        assertTrue(missing, missing.startsWith("failure:") && missing.contains("404"))
        val empty = rops("empty.bin", 52).apply { name = "E" }
        assertEquals(listOf("failure:" + app.getString(R.string.download_failure)), download(empty).ev)
        val rows = http.queryDownloadWithUrl(empty.url)
        assertEquals(listOf(52), rows.map { it.id })
        // name keeps the value set on rops, while fileName matches the last segment of the URL.
        assertEquals(listOf("E", "empty.bin", CmdCode.download_status_failure), rows[0].run { listOf(name, fileName, finished) })
        assertTrue(http.queryAllDownloader().map { it.id }.containsAll(listOf(51, 52)))
        // An unknown id gives a row with id -1 rather than null.
        assertEquals(-1, http.queryDownloadWithId(999).id)
    }

    @Test fun pauseShowsNotificationAndCancelDeletesFile() {
        // Pauses from inside the progress callback through downloadAsyncTask, so the file must end
        // up holding part of the body.
        val p = L().apply { onProg = { http.downloadAsyncTask!!.pauseDownload() } }
        assertEquals("paused", download(rops("slow-p.bin").apply { name = "P"; openNotification = true }, p).ev.last())
        assertTrue(file("slow-p.bin").length() in 1..4095)
        // NotificationMgr keeps its Context in a private field. Reading it by reflection gives the
        // NotificationManager whose shadow recorded the notification.
        val mgr = NotificationMgr::class.java.getDeclaredField("context").apply { isAccessible = true }
            .get(NotificationMgr.instance) as Context
        val n = shadowOf(mgr.getSystemService(NotificationManager::class.java)).getNotification(100)
        assertEquals("P", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The notification posted under id 100 carries the rops name as its title and the same
        // progress as the first progress event.
        assertEquals(p.ev[0], "#" + n.extras.getInt(Notification.EXTRA_PROGRESS))
        val c = L().apply { onProg = { http.downloadAsyncTask!!.cancelDownload() } }
        assertEquals("canceled", download(rops("slow-c.bin"), c).ev.last())
        assertFalse(file("slow-c.bin").exists())
    }

    @Test fun autoOpenApkSendsInstallBroadcast() {
        // Registers a receiver for the action "system_receiver" so the install broadcast resolves
        // to this component.
        val cn = ComponentName(app, "com.lormetro.Installer")
        shadowOf(app.packageManager).apply {
            addReceiverIfNotPresent(cn)
            addIntentFilterForReceiver(cn, IntentFilter("system_receiver"))
        }
        download(rops("a1.apk").apply { autoOpen = true })
        val sent = shadowOf(app).broadcastIntents.single { it.action == "system_receiver" }
        assertEquals(cn, sent.component)
        assertEquals(file("a1.apk").absolutePath, sent.getStringExtra("apk_install_path"))
    }

    /**
     * Collects the finished status of the DownloadRops carried in each broadcast.
     */
    private fun receiver(got: MutableList<CmdCode>) = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            got += (i.getSerializableExtra("DownloadRops") as DownloadRops).finished
        }
    }

    @Test fun downloadForWritesFileCallsListenerAndBroadcasts() {
        val got = mutableListOf<CmdCode>()
        val rec = receiver(got)
        LocalBroadcastManager.getInstance(app).registerReceiver(rec, IntentFilter("action_download"))
        val l = L()
        // downloadFor reports both to the listener and through local broadcasts on
        // "action_download".
        http.downloadFor(rops("slow-f.bin", 61), l)
        await { got.size >= 2 }
        // Because of the throttling, the first progress event reports a value from 50 to 99.
        assertTrue(l.ev[0].drop(1).toInt() in 50..99)
        assertTrue(body.contentEquals(file("slow-f.bin").readBytes()))
        http.downloadFor(rops("slow-f.bin"), l)
        await { got.size >= 3 }
        assertEquals(CmdCode.download_status_success, http.queryDownloadWithId(61).finished)
        for (name in listOf("missing.bin", "empty.bin", "norange-f.bin")) http.downloadFor(rops(name), l)
        await { got.size >= 6 }
        // Sleeping and then idling lets any late broadcast arrive before the lists are compared,
        // so an extra one would show.
        Thread.sleep(300)
        await { true }
        LocalBroadcastManager.getInstance(app).unregisterReceiver(rec)
        assertEquals(listOf("success", "success", "failure", "failure", "failure"), l.ev.drop(1).map { it.substringBefore(':') })
        // Expected order: default and then success from the first run, success from the rerun,
        // then one failure for each failing name.
        val (d, s, f) = listOf(CmdCode.download_status_default, CmdCode.download_status_success, CmdCode.download_status_failure)
        assertEquals(listOf(d, s, s, f, f, f), got)
    }

    @Test fun serviceDownloadBroadcastsUntilSuccessAndUnregisterStops() {
        val act = Robolectric.buildActivity(Activity::class.java).setup().get()
        val got = mutableListOf<CmdCode>()
        val rec = receiver(got)
        // Robolectric does not run a started service by itself. The test builds DownloadService
        // from the queued intent and delivers the start command by hand.
        http.serviceDownload(act, rops("s1.bin"), rec)
        val svc = Robolectric.buildService(DownloadService::class.java, shadowOf(act).nextStartedService)
            .create().startCommand(0, 1).get()
        await { CmdCode.download_status_success in got }
        assertTrue(body.contentEquals(file("s1.bin").readBytes()))
        assertTrue(shadowOf(svc).isStoppedBySelf)
        http.unregisterReceiver(rec)
        // After unregisterReceiver, a broadcast on "action_download" must no longer reach rec.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("action_download"))
        val n = got.size
        await { true }
        assertEquals(n, got.size)
    }
}

/** A RequestObserver that shows nothing, for downloads without loading UI. */
object QuietObserver : RequestObserver {
    override fun showLoading() {}
    override fun showLoading(content: String?) {}
    override fun showLoading(resId: Int) {}
    override fun hideLoading() {}
    override fun showError(error: Throwable?) {}
    override val isShowing = false
    override fun interceptLoading(intercept: Boolean) {}
}
