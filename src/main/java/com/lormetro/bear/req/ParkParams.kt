/*
 * Adds a chainable park setter, storing the code under park_code and returning T.
 */
package com.lormetro.bear.req

open class ParkParams<T : ParkParams<T>> : Params<T>() {
    fun park(parkCode: String): T {
        return putParams("park_code", parkCode)
    }
}
