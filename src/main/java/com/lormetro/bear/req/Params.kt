/*
 * Parameter map using a self-typed generic so chained setters keep the subclass type.
 */
package com.lormetro.bear.req

open class Params<T : Params<T>> : HashMap<String, Any?>(0) {
    protected fun putParams(key: String, value: Any?): T {
        put(key, value)
        // The unchecked cast holds only when each subclass passes itself as T.
        return this as T
    }
}
