/*
 * Adds a chainable park code parameter stored under the park_code key.
 */
package com.lormetro.bear.https

/** 利用
 *     泛型递归
 * 让链式调用返回子类类型
 */
open class ConvertBuilder<T : ConvertBuilder<T>> : BaseBuilder<T>() {

    fun park(parkCode: String): T {
        return build("park_code", parkCode)
    }

}
