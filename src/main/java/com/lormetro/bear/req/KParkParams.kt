/*
 * Empty KParams subtype that the park and page extensions accept as receiver.
 */
package com.lormetro.bear.req

open class KParkParams : KParams()
