package cn.welrefen.aoyishihe.bean.cloud.qq

/**
 * What QQ's login listener answers.
 */
class QQTokenBean {
    /**
     * Not a BaseBean, since it parses QQ's own answer.
     */
    var openid: String = ""
    var access_token: String = ""
    var expires_in: Long = 0
}
