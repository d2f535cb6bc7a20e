/*
 * Holds the nickname and avatar URL of the user; unionid stays null when absent.
 */
package cn.welrefen.aoyishihe.bean.cloud.wechat

/**
 * WeChat's sns/userinfo answer.
 */
class WechatUserInfo {
    var openid: String = ""
    var unionid: String? = null
    var nickname: String = ""
    var headimgurl: String = ""
}
