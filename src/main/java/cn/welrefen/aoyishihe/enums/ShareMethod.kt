/*
 * Share targets, each with a label resource, a type string and an icon. Both WeChat entries use
 * the same icon, and so do both QQ entries.
 */
package cn.welrefen.aoyishihe.enums

import cn.welrefen.aoyishihe.R

enum class ShareMethod(val displayId : Int, val type: String, val icon : Int) {

    WECHAT(R.string.wechat_session,"WechatSession", R.drawable.ic_logo_login_wechat),
    WECHAT_MOMENTS(R.string.wechat_moment,"WechatTimeline", R.drawable.ic_logo_login_wechat),
    QQFRIEND(R.string.qq,"QQFriend", R.drawable.ic_logo_login_qq),
    QQZONE(R.string.qq_zone,"QQZone", R.drawable.ic_logo_login_qq)

}
