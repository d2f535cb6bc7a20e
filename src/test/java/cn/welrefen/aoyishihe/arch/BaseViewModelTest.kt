package cn.welrefen.aoyishihe.arch

import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest {

    class TestViewModel : BaseViewModel() {
        fun error(throwable: Throwable): BaseBean = getErrorBean(throwable, BaseBean::class.java)
    }

    private fun httpError(code: Int, body: String) =
        HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test
    fun errorBeans() {
        val viewModel = TestViewModel()
        // Subscribed before the errors, so the login event sent for a 401 is recorded.
        val logins = RxBus.receive(RxEvents.Login::class.java).test()

        // The status overrides the body's code; 401 asks for a login
        val json = viewModel.error(httpError(401, """{"errorCode":500,"message":"Please sign in"}"""))
        assertEquals(401, json.errorCode)
        assertEquals("Please sign in", json.message)
        logins.assertValueCount(1)

        // A body that is not JSON keeps the status and the HTTP message
        val text = viewModel.error(httpError(502, "Bad Gateway"))
        assertEquals(502, text.errorCode)
        // Response.error builds a response whose message is "Response.error()", and the bean keeps
        // that message.
        assertEquals("Response.error()", text.message)
        // Still one: only the 401 sent a login event.
        logins.assertValueCount(1)
        // An empty body too
        assertEquals(404, viewModel.error(httpError(404, "")).errorCode)

        // Failures that are not HTTP share one code
        val io = viewModel.error(IOException("timeout"))
        // Every non-HTTP failure gets this same code, and the exception's message is kept.
        assertEquals(2333333, io.errorCode)
        assertEquals("timeout", io.message)
    }
}
