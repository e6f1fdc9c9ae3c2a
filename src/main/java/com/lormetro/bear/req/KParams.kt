/*
 * Parameter map whose putParams stores an entry and returns the same subtype for chained calls.
 */
package com.lormetro.bear.req

open class KParams : HashMap<String, Any?>(0) {
    fun <T : KParams> T.putParams(key: String, value: Any?): T {
        put(key, value)
        return this
    }
}
