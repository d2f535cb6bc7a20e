/*
 * Helpers that run an Observable off the main thread, deliver its results on the Android main
 * thread, and register each resulting Disposable with the view model's disposable container. The
 * rxHttp variants accept only BaseBean results and use the io scheduler, while the rx variants
 * accept any type and use the computation scheduler. Each pair has one form where the caller
 * supplies an error consumer and one where it does not.
 */
package cn.welrefen.aoyishihe.rx

import cn.welrefen.aoyishihe.App
import cn.welrefen.aoyishihe.arch.BaseViewModel
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.network.intercepter.HttpError

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * @des 订阅方法
 */
fun <T : BaseBean> rxHttpSubscribe(viewModel: BaseViewModel, observable: Observable<out T>, consumer: Consumer<in T>) {
    // subscribeOn runs the upstream work on the io pool, and observeOn moves the consumer calls
    // onto the main thread, so the consumer may touch views; errors go to HttpError.execute with
    // the application instance.
    val disposable = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, Consumer<Throwable> { e -> HttpError.execute(App.instance, e) })
    // The subscription is added to viewModel.disposable rather than returned, so a caller cannot
    // dispose it on its own.
    viewModel.disposable.add(disposable)
}

/**
 * Same as the form above, except that the caller's tConsumer handles errors instead of HttpError.
 */
fun <T : BaseBean> rxHttpSubscribe(viewModel: BaseViewModel,observable: Observable<out T>, consumer: Consumer<in T>, tConsumer: Consumer<Throwable>) {
    val disposable = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, tConsumer)
    viewModel.disposable.add(disposable)
}

/**
 * With no error consumer, RxJava 2 reports an onError through RxJavaPlugins as an
 * OnErrorNotImplementedException.
 */
fun <T> rxSubscribe(viewModel: BaseViewModel, observable: Observable<out T>, consumer: Consumer<in T>) {
    val disposable = observable.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    viewModel.disposable.add(disposable)
}

/**
 * Like the form above, but with a caller-supplied error handler.
 */
fun <T> rxSubscribe(viewModel: BaseViewModel, observable: Observable<out T>, consumer: Consumer<in T>, tConsumer: Consumer<Throwable>) {
    val disposable = observable.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer, tConsumer)
    viewModel.disposable.add(disposable)
}
