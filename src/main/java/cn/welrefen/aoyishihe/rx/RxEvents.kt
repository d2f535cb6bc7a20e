/*
 * Event types meant for RxBus.receive, which filters by class; payload-free ones such as Logout or
 * UpdateCart signal by their type alone, while the others carry data such as login beans or error
 * codes.
 */
package cn.welrefen.aoyishihe.rx

import cn.welrefen.aoyishihe.bean.cloud.LoginBean

import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * @des 事件
 */
object RxEvents {

    class LoginSuccess(val loginBean: LoginBean)
    class Login

    class Logout

    class CancelOrder(val id:Int,val status:String)

    class AppUpdate(val url:String)

    class WechatShare(val code: Int)

    class WechatLogin(val resp: SendAuth.Resp)

    class WeChatPayResult(val errCode: Int)

    class UpdateCart
}
