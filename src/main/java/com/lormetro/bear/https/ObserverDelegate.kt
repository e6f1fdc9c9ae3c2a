package com.lormetro.bear.https

/**
 * [RequestObserver]的委托类
 *
 */
class ObserverDelegate(val observer: RequestObserver) : RequestObserver {

    /**
     * Every showLoading() overload adds one and hideLoading() subtracts one.
     */
    private var requestNumber = 0

    val isLoading: Boolean
        get() = requestNumber > 0

    override fun showLoading() {
        observer.showLoading()
        requestNumber++
    }

    override fun showLoading(content: String?) {
        observer.showLoading(content)
        requestNumber++
    }

    override fun showLoading(resId: Int) {
        observer.showLoading(resId)
        requestNumber++
    }

    /**
     * The real loader hides when the count is back at zero. A call with no matching showLoading(),
     * such as the dispatcher's offline one, leaves the count at zero.
     */
    override fun hideLoading() {
        if (requestNumber > 0) requestNumber--
        if (requestNumber == 0) {
            observer.hideLoading()
        }
    }

    override fun showError(error: Throwable?) {
        observer.showError(error)
    }

    override val isShowing: Boolean
        get() = observer.isShowing

    override fun interceptLoading(intercept: Boolean) {
        observer.interceptLoading(intercept)
    }
}
