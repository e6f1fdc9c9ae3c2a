/*
 * Formats byte counts as readable sizes, and checks whether a URL answers a HEAD request with a
 * 2xx or 3xx status. reUrlAvailable runs the check on an IO thread from ThreadPool. It then posts
 * the result to the main looper, so the listener always runs on the main thread. All checks share
 * one lazily built OkHttpClient with 5-second connect and read timeouts, held by the single
 * instance.
 */
package com.lormetro.bear.magic

import android.os.Handler
import android.os.Looper
import com.lormetro.bear.engine.ThreadPool
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Locale
import java.util.concurrent.TimeUnit

class DataService private constructor() {

    /** 地址可用性回调，均在主线程 */
    interface AvailableListener {
        fun available(availableUrl: String?)
        fun unAvailable(url: String?)
    }

    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .build()
    }

    /** 字节数转 B / KB / MB / GB */
    fun getDataSize(size: Long): String {
        val kb = 1024.0
        return when {
            size < 1024 -> "${size}B"
            // Each threshold is a power of 1024. For example, 1536 fails the first branch and
            // gives 1536/1024 = 1.50KB. Locale.US keeps a dot as the decimal separator.
            size < kb * kb -> String.format(Locale.US, "%.2fKB", size / kb)
            size < kb * kb * kb -> String.format(Locale.US, "%.2fMB", size / (kb * kb))
            else -> String.format(Locale.US, "%.2fGB", size / (kb * kb * kb))
        }
    }

    /** 后台检查地址，2xx/3xx 为可用 */
    fun reUrlAvailable(url: String?, listener: AvailableListener) {
        ThreadPool.getInstance().runOnIOThread {
            val ok = isAvailable(url)
            Handler(Looper.getMainLooper()).post {
                if (ok) listener.available(url) else listener.unAvailable(url)
            }
        }
    }

    private fun isAvailable(url: String?): Boolean {
        // A null or blank URL, a malformed URL that Request.Builder rejects, and any network error
        // all count as unavailable. Errors are logged and never thrown to the listener.
        if (url.isNullOrBlank()) return false
        return try {
            status(Request.Builder().url(url).head().build()) in 200..399
        } catch (e: Exception) {
            Logger.ex(e.javaClass, e.message)
            false
        }
    }

    /**
     * use closes the response, which releases the connection after only the status code has been
     * read.
     */
    private fun status(request: Request): Int = client.newCall(request).execute().use { it.code() }

    companion object {
        private const val TIMEOUT = 5L
        private val INSTANCE by lazy { DataService() }

        @JvmStatic
        fun getInstance(): DataService = INSTANCE
    }
}
