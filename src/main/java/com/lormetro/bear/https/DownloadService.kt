/*
 * Runs a download handed over in a start Intent. Each start reads its DownloadRops and runs a
 * DownloadForeground for it, and stops the service for that start once the download succeeds,
 * fails or is cancelled.
 */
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

    /**
     * The service can only be started; binding to it is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        @Suppress("DEPRECATION")
        val rops = intent?.getSerializableExtra(KConstants.key_download) as? DownloadRops
        if (rops == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // stopSelf(startId) stops the service only once the latest start has ended.
        DownloadForeground(this, rops, object : DownloaderListener {
            override fun onSuccess(rops: DownloadRops) = stopSelf(startId)
            override fun onProgress(rops: DownloadRops) {}
            override fun onFailure(message: String?) = stopSelf(startId)
            override fun onPaused() {}
            override fun onCanceled() = stopSelf(startId)
        }).download()
        // Not sticky: if the process is killed, the system does not restart the service to
        // redeliver the download.
        return START_NOT_STICKY
    }
}
