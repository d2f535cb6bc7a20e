package cn.welrefen.aoyishihe.bean.cloud

class TokenBean : BaseBean() {
    /**
     * The new token that replaces oldToken.
     */
    var access_token: String = ""
    /**
     * Set by the app to the token being replaced, not sent by the server.
     */
    var oldToken: String = ""
}
