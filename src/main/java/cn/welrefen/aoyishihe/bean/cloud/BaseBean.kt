package cn.welrefen.aoyishihe.bean.cloud

import cn.welrefen.aoyishihe.network.config.HttpCode

/**
 * Every answer the app parses; a failed request gives a bean with the HTTP status and the server's
 * message.
 */
open class BaseBean {
    /**
     * Defaults to success, so an answer without an errorCode key counts as successful.
     */
    var errorCode: Int = HttpCode.SUCCESS.code
    var message: String? = null

    /**
     * Set by the app, not by the server (the order list tags a result with its status); Gson skips it.
     */
    @Transient
    private var customParamsValue: String? = null

    val customParams: String?
        get() = customParamsValue

    fun setCustomParams(customParams: String?) {
        customParamsValue = customParams
    }
}
