/*
 * Drives LoadingDialog inside a Robolectric activity in each setting the tests build, and checks
 * what it shows. Each test builds DialogRops with a different leading number and checks the views
 * that setting produces. The download case instead goes through HttpDispatcher and picks up the
 * dialog it opened. Glide loads, the dot ticker and the download all finish off the test thread.
 * For that reason await() keeps draining the main looper and polling until its condition holds or
 * ten seconds pass. The extension helpers find views by id and throw if one is missing.
 */
package com.lormetro.bear.dialog

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.request.Request
import com.lormetro.bear.R
import com.lormetro.bear.enumc.CmdCode
import com.lormetro.bear.https.HttpDispatcher
import com.lormetro.bear.https.QuietObserver
import com.lormetro.bear.mode.DialogRops
import com.lormetro.bear.mode.DownloadRops
import com.lormetro.bear.utils.DoubleUtils
import com.lormetro.bear.utils.ScreenUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoadingDialogTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Runs every task queued on the paused main looper, which is how posted UI updates reach the
     * views in these tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls every 20 ms and idles the looper first, so results posted from other threads are
     * applied before the check. It fails with "timed out" after 10 000 ms.
     */
    private fun await(ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (ok()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun LoadingDialog.v(id: Int): View = findViewById<View>(id)!!
    private fun LoadingDialog.text(id: Int) = (v(id) as TextView).text.toString()
    private fun LoadingDialog.shown(id: Int) = v(id).visibility == View.VISIBLE

    @Test
    fun confirmShowsRichTextAndButtonCallsBack() {
        val rops = DialogRops(1).apply {
            title = "Title"; content = "<b>bold</b> text"; btnTitle = "OK"; cancelable = false
        }
        var clicked: DialogRops? = null
        val d = LoadingDialog(activity, rops)
        d.setOnSmartClickListener { clicked = it }
        d.show()
        assertEquals("Title", d.text(R.id.tvTitle))
        assertTrue(d.shown(R.id.tvTitle))
        // The content is HTML, and the check expects the tags stripped: "<b>bold</b> text" must
        // read as "bold text".
        assertEquals("bold text", d.text(R.id.tvText))
        assertEquals("OK", d.text(R.id.btnBottom))
        // With cancelable false, a click on the outer frame must leave the dialog open. Only the
        // bottom button closes it, and it reports the very same rops instance to the listener.
        d.v(R.id.frameLayout).performClick()
        assertTrue(d.isShowing)
        d.v(R.id.btnBottom).performClick()
        assertFalse(d.isShowing)
        assertSame(rops, clicked)

        // With default rops, the unset title hides tvTitle and a click on the outer frame
        // dismisses the dialog.
        val plain = LoadingDialog(activity, DialogRops(1).apply { content = "c" })
        plain.show()
        assertFalse(plain.shown(R.id.tvTitle))
        plain.v(R.id.frameLayout).performClick()
        assertFalse(plain.isShowing)
    }

    @Test
    fun imageDialogLoadsTurnsAndWidens() {
        val d = LoadingDialog(activity, DialogRops(2).apply {
            ivIdRes = R.drawable.in_loading_frame0; matchParentWidth = true
        })
        d.show()
        val iv = d.v(R.id.iv)
        assertTrue(iv.animation is RotateAnimation)
        assertEquals(ScreenUtils.getDeviceWidth(), d.v(R.id.actionR0).layoutParams.width)
        // Glide keeps its request in the view tag under glide_custom_view_target_tag. The test
        // waits for that request to complete rather than checking pixels.
        await { (iv.getTag(R.id.glide_custom_view_target_tag) as Request?)?.isComplete == true }
    }

    @Test
    fun loadingDialogIsNotCancelableAndAnimates() {
        val plain = LoadingDialog(activity)
        plain.show()
        // The plain loading dialog must stay open after a back press.
        plain.onBackPressed()
        assertTrue(plain.isShowing)

        val d = LoadingDialog(activity, DialogRops(3).apply { frameAnimation = true })
        d.show()
        val frames = (d.v(R.id.progressBar) as ProgressBar).indeterminateDrawable
        // Frame animation replaces the progress bar's indeterminate drawable with a three-frame
        // AnimationDrawable.
        assertEquals(3, (frames as AnimationDrawable).numberOfFrames)
        // The dot text grows one dot at a time, so seeing one dot and then two proves the ticker
        // is running.
        await { d.text(R.id.tvSpeedPoint) == "•" }
        await { d.text(R.id.tvSpeedPoint) == "••" }
        // After dismiss the text must stay frozen through a 1.2 s wait. A fresh show must then
        // start again from a single dot.
        d.dismiss()
        idle()
        val stopped = d.text(R.id.tvSpeedPoint)
        Thread.sleep(1200)
        idle()
        assertEquals(stopped, d.text(R.id.tvSpeedPoint))
        d.show()
        await { d.text(R.id.tvSpeedPoint) == "•" }
    }

    @Test
    fun downloadDialogShowsProgressOpenButtonOrFailure() {
        // Sets DoubleUtils.lastClickTime to -1 by reflection before the first download. The later
        // steps show that a call made right after another does not start.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -1L)
        val server = MockWebServer()
        // Paths containing "missing" get a 404. Other paths get 2048 zero bytes at 1024 bytes a
        // second, so progress holds at 50% for about a second and can be observed.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path.contains("missing")) MockResponse().setResponseCode(404)
                else MockResponse().setBody(Buffer().write(ByteArray(2048)))
                    .throttleBody(1024, 1, TimeUnit.SECONDS)
        }
        server.start()
        try {
            downloadThrough(server)
        } finally {
            server.shutdown()
        }
    }

    private fun downloadThrough(server: MockWebServer) {
        val http = HttpDispatcher(QuietObserver)
        fun download(name: String, id: Int, title: String = ""): LoadingDialog {
            http.download(activity, DialogRops().apply {
                this.title = title
                downloadRops = DownloadRops(server.url("/$name").toString()).also { it.id = id }
            })
            return ShadowDialog.getLatestDialog() as LoadingDialog
        }

        val d = download("a.txt", 5301, "Update")
        assertEquals(server.url("/a.txt").toString(), http.queryDownloadWithId(5301).url)
        assertTrue(d.shown(R.id.actionR0))
        assertEquals("Update", d.text(R.id.tvText))
        // 1024 of 2048 bytes arrive in the first second, which gives the text 50.0% and progress
        // 50.
        await { d.text(R.id.tvProgress) == "50.0%" }
        assertEquals(50, (d.v(R.id.progressBar) as ProgressBar).progress)
        await { d.shown(R.id.btnBottom) }
        // Once complete, the bottom button appears with its fixed label and the dialog stays open.
        // The stored row is marked success.
        assertEquals("打开文件", d.text(R.id.btnBottom))
        assertTrue(d.isShowing)
        assertEquals(CmdCode.download_status_success, http.queryDownloadWithId(5301).finished)

        // A second call made straight away returns the same latest dialog and stores no row (id
        // -1), so it never started.
        assertSame(d, download("b.txt", 5302))
        assertEquals(-1, http.queryDownloadWithId(5302).id)

        // Advancing the looper clock by one second before each following download lets that
        // download start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val apk = download("c.apk", 5303)
        // An .apk download ends with the dialog closing by itself.
        await { !apk.isShowing }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val bad = download("missing.txt", 5304)
        // A 404 shows up as failure text in tvText.
        await { bad.text(R.id.tvText).contains("下载失败") }
        assertTrue(bad.shown(R.id.tvText))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val cut = download("d.txt", 5305)
        await { cut.text(R.id.tvProgress) == "50.0%" }
        // Cancelling mid-transfer closes the dialog. The partly written file under filesDir must
        // then disappear.
        cut.v(R.id.frameCancel).performClick()
        assertFalse(cut.isShowing)
        await { !File(activity.filesDir, "Aliff/download/d.txt").exists() }
    }
}
