package cn.welrefen.aoyishihe.bean.cloud.qq

/**
 * What QQ's getUserInfo answers.
 */
class QQUserInfo {
    /**
     * Not a BaseBean; fields missing from QQ's answer stay empty.
     */
    var nickname: String = ""
    var figureurl_qq: String = ""
}
