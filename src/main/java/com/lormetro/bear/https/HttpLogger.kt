/*
 * Sends each line from OkHttp's logging interceptor to Logger at error level, tagged with this
 * class.
 */
package com.lormetro.bear.https

import com.lormetro.bear.magic.Logger
import okhttp3.logging.HttpLoggingInterceptor

/**
 * OkHttp 日志输出到 Logger
 */
class HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        Logger.e(HttpLogger::class.java, message)
    }
}
