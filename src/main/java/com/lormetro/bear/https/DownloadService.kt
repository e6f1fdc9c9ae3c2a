package com.lormetro.bear.https

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.lormetro.bear.KConstants
import com.lormetro.bear.listener.DownloaderListener
import com.lormetro.bear.mode.DownloadRops

/**
 * 服务下载：进度由 DownloadForeground 以 "action_download" 本地广播发出
 */
class DownloadService : Service() {

    // Downloads still running. The service stops when the last one ends.
    private var running = 0

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        @Suppress("DEPRECATION")
        val rops = intent?.getSerializableExtra(KConstants.key_download) as? DownloadRops
        if (rops == null) {
            if (running == 0) stopSelf()
            return START_NOT_STICKY
        }
        running++
        DownloadForeground(this, rops, EndListener()).download()
        return START_NOT_STICKY
    }

    /**
     * Called on the main thread through DownloadForeground's handler. Each download counts once,
     * even if it reports its end twice.
     */
    private inner class EndListener : DownloaderListener {
        private var ended = false

        override fun onSuccess(rops: DownloadRops) = end()

        override fun onProgress(rops: DownloadRops) {}

        override fun onFailure(message: String?) = end()

        override fun onPaused() {}

        override fun onCanceled() = end()

        private fun end() {
            if (ended) return
            ended = true
            running--
            if (running <= 0) stopSelf()
        }
    }
}
