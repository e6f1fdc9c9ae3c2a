/*
 * Keeps one download notification under a fixed id, so each post replaces the previous one.
 * createProgressNotification makes the builder that the update calls change and repost. A progress
 * of 100, or a call to showNotification, drops that builder, and updates are then ignored until
 * the next createProgressNotification. The methods are synchronized because the builder is shared
 * by every calling thread.
 */
package com.lormetro.bear.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lormetro.bear.KApplication
import com.lormetro.bear.KConstants

/**
 * 下载通知：一条进度通知，完成或失败时被同一 id 的结果通知替换
 */
class NotificationMgr private constructor() {

    /**
     * Read when the instance is first used, so instance must not be touched before the
     * Application's onCreate has run.
     */
    private val context: Context = KApplication.getApplication()
    private val manager = NotificationManagerCompat.from(context)
    private var builder: NotificationCompat.Builder? = null

    init {
        // Low importance: progress updates make no sound.
        manager.createNotificationChannel(
            NotificationChannel(
                KConstants.CHANNEL_ID,
                KConstants.CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    @Synchronized
    fun createProgressNotification(text: String) {
        // setOnlyAlertOnce keeps each repost from alerting again, and ongoing stops the user from
        // swiping the notification away while the download runs.
        val b = NotificationCompat.Builder(context, KConstants.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(text)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setProgress(100, 0, false)
        builder = b
        manager.notify(NOTIFICATION_ID, b.build())
    }

    @Synchronized
    fun updateProgressNotification(progress: Int, text: String) {
        // When there is no progress notification, the title is dropped as well, because builder is
        // null.
        builder?.setContentTitle(text)
        updateProgressNotification(progress)
    }

    /** Ignored before createProgressNotification and after the download is done. */
    @Synchronized
    fun updateProgressNotification(progress: Int) {
        val b = builder ?: return
        // Any value from 100 up, such as 100 or 120, turns the notice into a dismissible done
        // notice, while 0 to 99 only move the bar.
        if (progress >= 100) {
            b.setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true)
            builder = null
        } else {
            b.setProgress(100, progress, false)
        }
        manager.notify(NOTIFICATION_ID, b.build())
    }

    // A finished notice, e.g. a failure, that replaces the progress notification.
    @Synchronized
    fun showNotification(text: String) {
        builder = null
        val b = NotificationCompat.Builder(context, KConstants.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(text)
            .setAutoCancel(true)
        manager.notify(NOTIFICATION_ID, b.build())
    }

    companion object {
        private const val NOTIFICATION_ID = 100

        val instance: NotificationMgr by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { NotificationMgr() }
    }
}
