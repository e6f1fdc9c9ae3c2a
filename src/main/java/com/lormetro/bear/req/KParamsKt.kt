/*
 * Chainable setters storing park_code and page values on any KParkParams, returning the receiver.
 */
package com.lormetro.bear.req

fun <T : KParkParams> T.park(parkCode: String): T {
    return putParams("park_code", parkCode)
}

fun <T : KParkParams> T.page(page: String): T {
    return putParams("page", page)
}
