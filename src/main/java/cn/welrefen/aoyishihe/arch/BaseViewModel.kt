/*
 * Base for view models that hold Rx subscriptions until the model is cleared. It also turns a
 * failed request's Throwable into an error bean of a caller-chosen BaseBean subclass. HTTP errors
 * are parsed from the response's error body. Update and unauthorized codes then set off app-wide
 * actions.
 */
package cn.welrefen.aoyishihe.arch

import android.arch.lifecycle.ViewModel
import android.content.Intent
import android.os.Bundle
import cn.welrefen.aoyishihe.App
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.HttpException

abstract class BaseViewModel : ViewModel() {

    /**
     * Subclasses add their subscriptions here; onCleared disposes them so no callback runs after
     * the view model is gone.
     */
    val disposable = CompositeDisposable()

    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    /**
     * 解析错误返回的Bean
     * @param throwable Throwable
     * @return B
     */
    @Suppress("UNCHECKED_CAST", "IMPLICIT_CAST_TO_ANY")
    @Throws(IOException::class, ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
    protected fun <B : BaseBean> getErrorBean(throwable: Throwable, beanClass: Class<B>): B {
        return if (throwable is HttpException) {
            val responseBody: ResponseBody = throwable.response()?.errorBody() as ResponseBody
            var httpErrorBean: B
            try {
                // string() consumes the body, so it can be read once; an IOException here is not a
                // RuntimeException, so it escapes the catch and reaches the caller.
                val jsonString = responseBody.string()
                httpErrorBean = Gson().fromJson(jsonString, beanClass)
                // The HTTP status overrides any code parsed from the body, and the broadcast or
                // login event fires only after a successful parse.
                httpErrorBean.errorCode = throwable.code()
                handleHttpException(httpErrorBean)
            } catch (e: RuntimeException) {
                // 返回非json格式或空内容 (Gson gives null for an empty body), 将原始错误信息赋值给Bean的数据
                httpErrorBean = beanClass.newInstance()
                httpErrorBean.errorCode = throwable.code()
                httpErrorBean.message = throwable.message()
            }
            httpErrorBean
        } else {
            // The bean class needs a public no-argument constructor; the default error code marks
            // failures that had no HTTP response.
            val errorBean: B = Class.forName(beanClass.name).newInstance() as B
            errorBean.message = throwable.message
            errorBean.errorCode = HttpCode.DEFAULT_ERROR.code
            errorBean
        }
    }

    private fun handleHttpException(bean: BaseBean) {
        val intent = Intent()
        when (bean.errorCode) {
            HttpCode.APP_UPDATE.code -> {
                intent.action = "cn.welrefen.action.upgrade"
                val bundle = Bundle()
                bundle.putString("url", bean.message)
                intent.putExtras(bundle)
                App.instance.sendBroadcast(intent)
            }
            HttpCode.UNAUTHORIZED.code -> RxBus.post(RxEvents.Login())
        }
    }

}
