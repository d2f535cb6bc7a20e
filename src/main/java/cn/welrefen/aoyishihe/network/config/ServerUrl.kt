/*
 * Collects endpoint strings as compile-time constants: absolute site, API and third-party URLs,
 * plus relative API paths whose {name} placeholders are filled by the matching @Path parameters in
 * ServerApi.
 */
package cn.welrefen.aoyishihe.network.config

/**
 * Every member is const val because ServerApi passes them as Retrofit annotation arguments, and
 * Kotlin only accepts compile-time constants there.
 */
object ServerUrl {

    const val homeUrl = "https://shop.example/index.php?route=app/home"
    /**
     * Ends with a slash, as Retrofit requires of a base URL. The relative paths below start
     * without one, so they resolve under v1/ instead of replacing it.
     */
    const val serverIP = "https://api.shop.example/v1/"
    /**
     * A product id is appended directly to the end; adding 42 gives product_id=42.
     * productDetailWeb follows the same pattern.
     */
    const val shareUrl = "https://shop.example/index.php?route=product/product&product_id="

    const val category = "categories"
    const val products = "products"
    const val productId = "products/{id}"
    const val settings = "settings"
    const val settingsBase = "settings/base"
    const val cartsNumber = "carts/number"

    const val webUrl = "https://shop.example/"
    const val officialUrl = "https://www.vendor.example"

    const val avatar = "account/me/avatar"
    const val wishList = "wishlist"
    const val deleteWishList = "wishlist/{product_id}"

    const val carts = "carts"
    const val cartsQuantity = "carts/{id}"
    const val cartsBatchDestroy = "carts/batch_destroy"
    const val cartsSelect = "carts/select"
    const val cartsUnselect = "carts/unselect"
    const val cartsBatchCreate = "carts/batch_create"

    const val checkoutConfirm = "checkout/confirm"
    const val checkout = "checkout"

    /**
     * 个人地址管理
     */
    const val address = "addresses"
    const val addressDefault = "addresses/{id}/set_default"
    const val addressEdit = "addresses/{id}"

    const val orders = "orders"
    const val orderDetail = "orders/{id}"

    const val orderTracks = "orders/{id}/tracks"
    const val orderCancel = "orders/{id}/cancel"

    /**
     * 完成订单
     */
    const val orderComplete = "orders/{id}/complete"

    /**
     * 订单调用支付接口
     */
    const val orderPay = "orders/{id}/pay"
    const val orderReorder = "orders/{id}/reorder"

    /**
     * 退货详情
     */
    const val orderReturnDeatil = "order_returns/{id}"

    /**
     * 退款申请
     */
    const val orderReturns = "order_returns"

    const val orderBank = "orders/{id}/back_transfer_confirm"

    const val returnReasons = "settings/return_reasons"

    const val coupons = "coupons"

    const val myCoupons = "account/me/coupons"
    const val rewards = "account/me/rewards"
    const val orderProducts = "account/me/order_products"

    const val accountToken = "account/token"
    const val accountLogin = "account/login"

    const val register = "account/register"
    const val sendSMS = "account/send_sms"
    const val regions = "regions"
    const val resetPassword = "account/reset_password"

    const val accountMe = "account/me"
    /**
     * Holds the same path as accountMe.
     */
    const val me = "account/me"

    const val takeCoupons = "coupons/{coupon_id}/take"

    const val reviews = "products/{product_id}/reviews"

    const val customerReviews = "products/{product_id}/customer_reviews"

    const val seller = "sellers/{id}"

    const val changePassword = "account/me/password"

    const val productsSearch = "products/search"

    const val productDetailWeb = "https://shop.example/?route=app/product/description&product_id="

    const val wechatToken = "https://api.weixin.qq.com/sns/oauth2/access_token"

    const val wechatUserInfo = "https://api.weixin.qq.com/sns/userinfo"

    const val weiboUserInfo = "https://api.weibo.com/2/users/show.json"

    const val callbackSocial = "callbacks/social/{provider}"
    const val callbacksStripe = "callbacks/stripe"
}
