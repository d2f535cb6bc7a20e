package cn.welrefen.aoyishihe.bean.cloud

import cn.welrefen.aoyishihe.network.config.HttpCode

/**
 * Every answer the app parses; a failed request gives a bean with the HTTP status and the server's
 * message.
 */
open class BaseBean {
    var errorCode: Int = HttpCode.SUCCESS.code
    var message: String? = null
}
