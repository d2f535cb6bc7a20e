/*
 * Keeps just two fields from that answer: access_token and openid.
 */
package cn.welrefen.aoyishihe.bean.cloud.wechat

/**
 * WeChat's sns/oauth2/access_token answer.
 */
class WechatTokenBean {
    var access_token: String = ""
    var openid: String = ""
}
