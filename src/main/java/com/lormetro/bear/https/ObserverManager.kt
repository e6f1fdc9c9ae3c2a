/*
 * Delivers results to subscribers by their runtime type. onNext pushes any object into one
 * subject, and of(...) gives a type-filtered view of it on the main thread. That view is wrapped
 * so each subscription joins the shared CompositeDisposable, and dispose ends all of them
 * together.
 */
package com.lormetro.bear.https

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * 分发请求结果：每个结果按运行时类型发给 of(...) 的订阅者
 */
class ObserverManager private constructor() {

    // Serialized, so results may be dispatched from any thread.
    private val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private val disposables = CompositeDisposable()

    /**
     * Subscribers get only objects that are instances of tClass, on the main thread, and only
     * those dispatched after they subscribe.
     */
    fun <T> of(tClass: Class<T>): ObservableWrapper<T> {
        // ofType matches instances, so a subscriber for a supertype also receives objects of its
        // subclasses.
        return ObservableWrapper(
            subject.ofType(tClass).observeOn(AndroidSchedulers.mainThread()),
            disposables
        )
    }

    fun onNext(any: Any) {
        subject.onNext(any)
    }

    fun disposable(d: Disposable) {
        disposables.add(d)
    }

    /**
     * Ends every request and subscription. Anything added afterwards is disposed at once.
     */
    fun dispose() {
        disposables.dispose()
    }

    companion object {
        /**
         * Each call builds a separate subject, so results reach only subscribers of the same
         * manager.
         */
        fun create(): ObserverManager = ObserverManager()
    }
}
