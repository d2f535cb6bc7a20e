package cn.welrefen.aoyishihe.bean.cloud

/**
 * Weibo's users/show answer: the user's id, nickname and large avatar.
 */
class WeiboBean {
    /**
     * Not a BaseBean, since it parses Weibo's own answer.
     */
    var idstr: String = ""
    var screen_name: String = ""
    var avatar_large: String? = null
}
