/*
 * Declares the callbacks a request uses to show and hide a loading view, with a text, a resource
 * or nothing, and to report errors.
 */
package com.lormetro.bear.https

/**
 * 网络请求的界面回调：加载框与错误提示
 */
interface RequestObserver {

    fun showLoading()

    fun showLoading(content: String?)

    fun showLoading(resId: Int)

    fun hideLoading()

    fun showError(error: Throwable?)

    // Whether a loading view is on screen now.
    val isShowing: Boolean

    // true lets a new request take over the loading view that is already showing.
    fun interceptLoading(intercept: Boolean)
}
