/*
 * Receives WeChat payment results. Each start registers the app id and passes the launching intent
 * to the SDK, which calls onResp. Only pay responses are posted on RxBus, carrying their error
 * code. The activity then finishes.
 */
package cn.welrefen.aoyishihe.wxapi

import android.support.v7.app.AppCompatActivity

import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onStart() {
        super.onStart()
        val wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER")
        wxApi.registerApp("WECHAT_APP_ID_PLACEHOLDER")
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(request: BaseReq?) {

    }

    override fun onResp(response: BaseResp?) {
        response?.run {
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                RxBus.post(RxEvents.WeChatPayResult(errCode))
            }
        }
        // The activity closes for every response, including null and non-payment types.
        finish()
    }
}
