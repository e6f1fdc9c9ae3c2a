/*
 * Thin wrappers over Log.e that build the tag from a KConstants.LOG prefix plus the caller class's
 * simple name.
 */
package com.lormetro.bear.magic

import android.util.Log
import com.lormetro.bear.KConstants

/**
 * 日志，统一用 KConstants.LOG 的标识
 */
object Logger {

    @JvmStatic
    fun e(msg: String?) {
        // Kotlin's toString on a null String? yields the text "null", so Log.e always gets a
        // non-null message.
        Log.e(KConstants.LOG.log_tag_name, msg.toString())
    }

    @JvmStatic
    fun e(tag: Class<*>, msg: String?) {
        Log.e(KConstants.LOG.log_tag_name + tag.simpleName, msg.toString())
    }

    /** 异常日志 */
    @JvmStatic
    fun ex(tag: Class<*>, msg: String?) {
        Log.e(KConstants.LOG.log_exception_value + tag.simpleName, msg.toString())
    }

    /** 业务异常日志，business 如 "网络请求.http" */
    @JvmStatic
    fun ex(tag: Class<*>, business: String, msg: String?) {
        // The business label and the message are joined with no separator, and a null msg is
        // appended as "null".
        Log.e(KConstants.LOG.log_exception_value + tag.simpleName, business + msg)
    }
}
