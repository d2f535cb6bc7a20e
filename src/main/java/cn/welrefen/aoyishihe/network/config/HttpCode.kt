package cn.welrefen.aoyishihe.network.config

/**
 * DEFAULT_ERROR's 2333333 lies outside any three-digit HTTP status.
 */
enum class HttpCode(val code: Int) {
    SUCCESS(200),
    APP_UPDATE(426),
    DEFAULT_ERROR(2333333),
    UNAUTHORIZED(401),//未授权
    NOT_FOUND(404),//Not Found
    ILLEGAL_ARGUMENTS(500),//非法参数
    REFUSED(501)//拒绝执行
}
