/*
 * Turns network failures into app actions: getErrCode reduces any throwable to an int code, and
 * execute reacts only to Retrofit HttpExceptions, sending the user to SignInActivity when the
 * status matches HttpCode.UNAUTHORIZED.
 */
package cn.welrefen.aoyishihe.network.intercepter

import android.content.Context
import android.content.Intent

import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.network.config.HttpCode
import cn.welrefen.aoyishihe.ui.account.SignInActivity

import com.google.gson.Gson

import retrofit2.HttpException

object HttpError {

  /**
   * Code that getErrCode returns for any throwable that is not an HttpException, such as an
   * IOException.
   */
  const val errorCode = 2333333

  fun getErrCode(throwable: Throwable): Int {
    if (throwable is HttpException) {
      return throwable.code()
    }
    return errorCode
  }

  fun execute(context: Context, throwable: Throwable) {

    // Throwables that are not HttpExceptions are ignored here, and nothing is shown or rethrown.
    if (throwable is HttpException) {
      handleHttpException(context, throwable)
    }
  }

  private fun handleHttpException(context: Context, throwable: HttpException) {
    val code = throwable.code()
    if (code == HttpCode.APP_UPDATE.code) {
      val responseBody = throwable.response()?.errorBody() ?: throw TypeCastException(
          "null cannot be cast to non-null type okhttp3.ResponseBody")

      val bodyString = responseBody.string()
      val baseBean = Gson().fromJson(bodyString, BaseBean::class.java)
    } else if (code == HttpCode.UNAUTHORIZED.code) {
      // token或session过期
      // 跳转到Login
      context.startActivity(Intent(context, SignInActivity::class.java))
    }
  }

}
