/*
 * Process-wide event bus: post pushes any object into one shared PublishSubject, and receive hands
 * back only the events of a requested class.
 */
package cn.welrefen.aoyishihe.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object RxBus {

    private val subject = PublishSubject.create<Any>()

    fun post(event: Any) {
        subject.onNext(event)
    }

    /**
     * A subscriber sees only events posted after it subscribes, and hide keeps callers from
     * casting the stream back to the subject.
     */
    fun <T> receive(event: Class<T>): Observable<T> = subject.hide().ofType(event)
}
