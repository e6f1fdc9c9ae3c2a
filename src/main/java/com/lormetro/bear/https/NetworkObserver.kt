/*
 * Reports network state and the device's receive speed. startShowNetSpeed posts a repeating
 * one-second task on a Handler. Each run measures the bytes received since the previous run, using
 * lastBytes and lastTime as the baseline shared between runs. The companion checks whether the
 * active network offers internet access.
 */
package com.lormetro.bear.https

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.os.Handler
import android.os.SystemClock
import com.lormetro.bear.KApplication
import java.util.Locale

/**
 * 网络状态与网速
 */
class NetworkObserver {

    private var lastBytes = 0L
    private var lastTime = 0L

    /**
     * Every second sends the handler a message with what = 100 and obj = the download speed of
     * the whole device, e.g. "12.3 KB/s". It stops once the Activity behind context is finishing;
     * with any other context it runs as long as the process.
     */
    fun startShowNetSpeed(context: Context, handler: Handler) {
        val activity = findActivity(context)
        lastBytes = TrafficStats.getTotalRxBytes()
        lastTime = SystemClock.elapsedRealtime()
        handler.postDelayed(object : Runnable {
            override fun run() {
                // Runs on the handler's thread; returning without reposting ends the loop.
                if (activity != null && (activity.isFinishing || activity.isDestroyed)) return
                handler.sendMessage(handler.obtainMessage(100, speedText()))
                handler.postDelayed(this, 1000L)
            }
        }, 1000L)
    }

    // Bytes received since the last call, per second of time passed.
    private fun speedText(): String {
        val bytes = TrafficStats.getTotalRxBytes()
        val now = SystemClock.elapsedRealtime()
        val unsupported = TrafficStats.UNSUPPORTED.toLong()
        // An unsupported counter, or a counter that went backwards, reads as 0 rather than a
        // negative speed.
        val delta = if (bytes == unsupported || lastBytes == unsupported) 0L
        else (bytes - lastBytes).coerceAtLeast(0L)
        // For example, 12,595 bytes over 1,000 ms gives 12,595 × 1000 / 1000 / 1024 ≈ 12.3 KB/s.
        // The interval is at least 1 ms, so this never divides by zero.
        val kbs = delta * 1000.0 / (now - lastTime).coerceAtLeast(1L) / 1024.0
        lastBytes = bytes
        lastTime = now
        // From 1024 KB/s up the text switches units, so 2,048 KB/s shows as 2.0 MB/s.
        return if (kbs >= 1024) String.format(Locale.US, "%.1f MB/s", kbs / 1024)
        else String.format(Locale.US, "%.1f KB/s", kbs)
    }

    /**
     * Unwraps ContextWrapper layers, such as a themed wrapper, until it reaches an Activity or a
     * context that wraps nothing.
     */
    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    companion object {
        /**
         * True when the active network offers internet access. Needs ACCESS_NETWORK_STATE.
         */
        @JvmStatic
        fun isConnectedToInternet(): Boolean {
            val cm = KApplication.getApplication()
                .getSystemService(ConnectivityManager::class.java) ?: return false
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        }
    }
}
