package cn.welrefen.aoyishihe.bean.cloud

/**
 * Gson leaves position at 0; the app must set it before the bean is used.
 */
class DeleteAddress : BaseBean() {
    /**
     * Set by the app to the list row being deleted, not sent by the server.
     */
    var position: Int = 0
}
