/*
 * Maps each social sign-in option to a label string resource, a short code string and a logo
 * drawable.
 */
package cn.welrefen.aoyishihe.enums

import cn.welrefen.aoyishihe.R

enum class LoginMethod(val displayId : Int, val code: String, val icon : Int) {

    QQ(R.string.qq,"qq", R.drawable.ic_logo_login_qq),
    WECHAT(R.string.wechat,"wechat", R.drawable.ic_logo_login_wechat),
    WEIBO(R.string.weibo,"weibo", R.drawable.ic_logo_login_weibo),
    FACEBOOK(R.string.facebook,"facebook", R.drawable.ic_logo_login_facebook)

}
