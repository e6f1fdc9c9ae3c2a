/*
 * Wraps a stream from ObserverManager so that each subscription joins that manager's
 * CompositeDisposable and ends when the manager is disposed.
 */
package com.lormetro.bear.https

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * 请求结果的订阅入口，订阅随 ObserverManager.dispose() 一起结束
 */
class ObservableWrapper<T>(
    private val observable: Observable<T>,
    private val disposables: CompositeDisposable
) {

    // Kotlin callers can pass a lambda: of(Foo::class.java).subscribe { foo -> ... }
    fun subscribe(onNext: Consumer<in T>): Disposable {
        val d = observable.subscribe(onNext)
        disposables.add(d)
        return d
    }
}
