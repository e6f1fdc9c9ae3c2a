/*
 * Carries a server error code with its message, and lets a localized text be set later, which
 * getLocalizedMessage then returns instead.
 */
package com.lormetro.bear.https

/**
 * 服务端或网络错误，code 为服务端错误码（网络异常时为 "0"）
 */
class ServerException(val code: String?, message: String?) : Exception(message) {

    private var localized: String? = null

    fun setLocalizedMessage(text: String?) {
        localized = text
    }

    // Falls back to the message until a localized text is set.
    override fun getLocalizedMessage(): String? {
        return localized ?: message
    }
}
