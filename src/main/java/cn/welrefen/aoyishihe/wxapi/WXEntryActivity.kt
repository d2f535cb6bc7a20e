/*
 * Receives the results that the WeChat SDK sends back to the app. On every start it creates the
 * API, registers the app id and passes the launching intent to the SDK, which calls onResp for a
 * result. Login (auth) results and share results are posted on RxBus for other screens to handle.
 * The activity then closes.
 */
package cn.welrefen.aoyishihe.wxapi

import android.support.v7.app.AppCompatActivity

import cn.welrefen.aoyishihe.rx.RxBus
import cn.welrefen.aoyishihe.rx.RxEvents
import cn.welrefen.aoyishihe.utils.LogUtil

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onStart() {
        super.onStart()
        val iwxapi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER")
        iwxapi.registerApp("WECHAT_APP_ID_PLACEHOLDER")
        iwxapi.handleIntent(intent, this)
        LogUtil.d("wechat", "onCreate")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d("wechat", "onResume")
    }

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onResp(baseResp: BaseResp?) {
        baseResp?.let {
            when (it.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    // Only a SendAuth.Resp carries the login result, so other response objects of
                    // this type are dropped.
                    if (it is SendAuth.Resp) {
                        RxBus.post(RxEvents.WechatLogin(it))
                    }
                }
                ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                    RxBus.post(RxEvents.WechatShare(it.errCode))
                }
                else -> {
                }
            }
        }
        // Runs for null and unhandled response types too, so the activity never stays open after a
        // result.
        finish()
    }
}
