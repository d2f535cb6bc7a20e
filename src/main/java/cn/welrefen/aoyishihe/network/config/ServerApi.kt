/*
 * Declares the app's HTTP calls as one Retrofit interface. It covers store settings and regions,
 * product search and listing, login, registration and profile, wishlist, cart and checkout,
 * addresses, reviews, coupons, rewards, orders and returns. It also has calls that take a full
 * URL, for downloading an image and for the WeChat and Weibo token and user lookups. Each relative
 * path comes from a ServerUrl constant and resolves against the base URL the Retrofit instance is
 * built with, while @Path, @Query and @Field parameters fill placeholders, the query string and
 * the form body. Every method returns an RxJava Observable, so a request is only issued when
 * something subscribes, and the converted body or the error arrives through that stream.
 */
package cn.welrefen.aoyishihe.network.config

import cn.welrefen.aoyishihe.bean.cloud.AddWishListBean
import cn.welrefen.aoyishihe.bean.cloud.AddressBean
import cn.welrefen.aoyishihe.bean.cloud.BaseBean
import cn.welrefen.aoyishihe.bean.cloud.CartBean
import cn.welrefen.aoyishihe.bean.cloud.CartMultiBean
import cn.welrefen.aoyishihe.bean.cloud.CategoryBean
import cn.welrefen.aoyishihe.bean.cloud.CheckoutBean
import cn.welrefen.aoyishihe.bean.cloud.CouponBean
import cn.welrefen.aoyishihe.bean.cloud.DeleteAddress
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.bean.cloud.OrderBean
import cn.welrefen.aoyishihe.bean.cloud.OrderDetailBean
import cn.welrefen.aoyishihe.bean.cloud.OrderReturnBean
import cn.welrefen.aoyishihe.bean.cloud.OrderReturnDetailBean
import cn.welrefen.aoyishihe.bean.cloud.PaymentInfo
import cn.welrefen.aoyishihe.bean.cloud.ProductListBean
import cn.welrefen.aoyishihe.bean.cloud.RegionBean
import cn.welrefen.aoyishihe.bean.cloud.ReturnReasonBean
import cn.welrefen.aoyishihe.bean.cloud.ReviewBean
import cn.welrefen.aoyishihe.bean.cloud.RewardBean
import cn.welrefen.aoyishihe.bean.cloud.SaveReturnBean
import cn.welrefen.aoyishihe.bean.cloud.SellerBean
import cn.welrefen.aoyishihe.bean.cloud.SettingsBaseBean
import cn.welrefen.aoyishihe.bean.cloud.SettingsBean
import cn.welrefen.aoyishihe.bean.cloud.TakeCouponBean
import cn.welrefen.aoyishihe.bean.cloud.TokenBean
import cn.welrefen.aoyishihe.bean.cloud.TrackBean
import cn.welrefen.aoyishihe.bean.cloud.UnreviewedProductBean
import cn.welrefen.aoyishihe.bean.cloud.WeiboBean
import cn.welrefen.aoyishihe.bean.cloud.WishListBean
import cn.welrefen.aoyishihe.bean.cloud.productdetail.ProductDetailBean
import cn.welrefen.aoyishihe.bean.cloud.wechat.WechatTokenBean
import cn.welrefen.aoyishihe.bean.cloud.wechat.WechatUserInfo

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ServerApi {

    /**
     * 获取系统基本信息
     */
    @GET(ServerUrl.settingsBase)
    fun getSettingsBase(): Observable<SettingsBaseBean>

    /**
     * 获取系统主要信息
     */
    @GET(ServerUrl.settings)
    fun getSettings(): Observable<SettingsBean>

    /**
     * 获取区域信息
     */
    @GET(ServerUrl.regions)
    fun getAllRegions(): Observable<RegionBean>

    /**
     * 获取所有分类信息
     */
    @GET(ServerUrl.category)
    fun getAllCategory(
        @Query("code") type: String, @Query("width") width: Int,
        @Query("height") height: Int
    ): Observable<CategoryBean>

    /**
     * 搜索关键字相关产品
     */
    @GET(ServerUrl.productsSearch)
    fun getProductListKeyword(
        @Query("keyword") keyword: String, @Query("sort") sort: String?,
        @Query("order") order: String?, @Query("page") page: Int,
        @Query("per_page") limit: Int, @Query("width") width: Int,
        @Query("height") height: Int
    ): Observable<ProductListBean>

    /**
     * 获取所有产品列表
     */
    @GET(ServerUrl.products)
    fun getProductList(
        @Query("category_id") categoryId: Int?,
        @Query("seller_id") sellerId: Int?,
        @Query("min_price") minPrice: Double?,
        @Query("max_price") maxPrice: Double?,
        @Query("stock_status") stockStatus: String?,
        @Query("manufacturer") manufacturer: String?,
        @Query("attribute") attribute: String?,
        @Query("option") option: String?,
        @Query("variant") variant: String?,
        @Query("sort") sort: String?, @Query("order") order: String?,
        @Query("page") page: Int, @Query("per_page") limit: Int,
        @Query("width") width: Int, @Query("height") height: Int
    ): Observable<ProductListBean>

    /**
     * 获取产品详情
     */
    @GET(ServerUrl.productId)
    fun getProductForId(@Path("id") id: Int): Observable<ProductDetailBean>

    /**
     * 登录接口
     */
    @FormUrlEncoded
    @POST(ServerUrl.accountLogin)
    fun login(
        @Field("account") account: String, @Field("password") password: String,
        @Field("region_code") region_code: String?,
        @Field("social_provider") social_provider: String?,
        @Field("social_uid") social_uid: String?
    ): Observable<LoginBean>

    /**
     * 获取token接口
     */
    @POST(ServerUrl.accountToken)
    fun getToken(): Observable<TokenBean>

    /**
     * 获取所有优惠券
     */
    @GET(ServerUrl.coupons)
    fun getAllCoupons(
        @Query("page") page: Int, @Query("per_page") limit: Int
    ): Observable<TakeCouponBean>

    /**
     * 获取我的所有优惠券
     */
    @GET(ServerUrl.myCoupons)
    fun getMyCoupons(): Observable<CouponBean>

    /**
     * 获取愿望单列表
     */
    @GET(ServerUrl.wishList)
    fun getWishList(): Observable<WishListBean>

    /**
     * 添加一个商品到愿望单
     */
    @FormUrlEncoded
    @POST(ServerUrl.wishList)
    fun addWishList(@Field("product_id") productId: Int): Observable<AddWishListBean>

    /**
     * 删除愿望单中的一个商品
     */
    @DELETE(ServerUrl.deleteWishList)
    fun deleteWishList(@Path("product_id") productId: Int): Observable<BaseBean>

    /**
     * 获取单个订单的具体信息
     */
    @GET(ServerUrl.orderDetail)
    fun getOrderDetail(@Path("id") id: Int): Observable<OrderDetailBean>

    /**
     * 添加商品到购物车
     */
    @FormUrlEncoded
    @POST(ServerUrl.carts)
    fun addCart(
        @Field("product_id") productId: Long,
        @Field("quantity") quantity: String,
        @Field("option") option: String?,
        @Field("buy_now") buyNow: Int
    ): Observable<CartBean>

    /**
     * 获取checkout基本结构
     */
    @GET(ServerUrl.checkout)
    fun checkout(): Observable<CheckoutBean>

    /**
     * 获取购物车商品列表
     */
    @GET(ServerUrl.carts)
    fun getCartMultiList(): Observable<CartMultiBean>

    /**
     * 更新购物车中一个商品的数量
     */
    @FormUrlEncoded
    @PUT(ServerUrl.cartsQuantity)
    fun editCartQuantity(@Path("id") id: Int, @Field("quantity") quantity: Int): Observable<CartMultiBean>

    /**
     * 批量删除购物车中商品
     */
    @FormUrlEncoded
    @POST(ServerUrl.cartsBatchDestroy)
    fun batchDeleteCart(@Field("cart_ids") cartIds: String): Observable<CartMultiBean>

    /**
     * Sends DELETE to the same carts/{id} template that editCartQuantity updates with PUT; for
     * example, id 15 gives DELETE carts/15. To remove several entries in one request,
     * batchDeleteCart carries them in its single cart_ids string field instead. The reply is read
     * as CartMultiBean, like the other cart calls.
     */
    @DELETE(ServerUrl.cartsQuantity)
    fun deleteCart(@Path("id") id: Int): Observable<CartMultiBean>

    /**
     * 获取所购商品列表
     */
    @GET(ServerUrl.carts)
    fun getCartList(): Observable<CartMultiBean>

    /**
     * 选中购物车商品
     */
    @FormUrlEncoded
    @PUT(ServerUrl.cartsSelect)
    fun cartSelect(@Field("cart_ids") cartIds: String): Observable<CartMultiBean>

    /**
     * 取消选中购物车商品
     */
    @FormUrlEncoded
    @PUT(ServerUrl.cartsUnselect)
    fun cartUnselected(@Field("cart_ids") cartIds: String): Observable<CartMultiBean>

    /**
     * 修改用户基本信息
     */
    @FormUrlEncoded
    @PUT(ServerUrl.accountMe)
    fun changeUserInfo(
        @Field("firstname") firstName: String, @Field("lastname") lastName: String?,
        @Field("email") email: String, @Field("telephone") telephone: String,
        @Field("calling_code") callingCode: String?,
        @Field("newsletter") newsLetter: Int
    ): Observable<LoginBean>

    /**
     * 修改用户密码
     */
    @FormUrlEncoded
    @PUT(ServerUrl.changePassword)
    fun changePassword(
        @Field("old_password") oldPassword: String,
        @Field("password") newPassword: String,
        @Field("confirm_password") confirmPassword: String
    ): Observable<LoginBean>

    /**
     * 获取用户信息
     */
    @GET(ServerUrl.accountMe)
    fun getUserInfo(): Observable<LoginBean>

    /**
     * 获取地址列表
     */
    @GET(ServerUrl.address)
    fun getAddress(): Observable<AddressBean>

    /**
     * 设置默认地址
     */
    @POST(ServerUrl.addressDefault)
    fun setDefaultAddress(@Path("id") id: Int): Observable<AddressBean.AddressesBean>

    /**
     * 删除地址
     */
    @DELETE(ServerUrl.addressEdit)
    fun deleteAddress(@Path("id") id: Int): Observable<DeleteAddress>

    /**
     * 新建地址
     */
    @FormUrlEncoded
    @POST(ServerUrl.address)
    fun createAddress(
        @Field("firstname") firstName: String,
        @Field("lastname") lastName: String?,
        @Field("telephone") telephone: String?,
        @Field("calling_code") callingCode: String?,
        @Field("address_1") address1: String,
        @Field("address_2") address2: String?,
        @Field("postcode") postcode: String?,
        @Field("city") city: String?,
        @Field("zone_id") zoneId: Int,
        @Field("country_id") countryId: Int,
        @Field("city_id") cityId: Int?,
        @Field("county_id") countyId: Int?,
        @Field("custom_field") customField: String?,
        @Field("default") defaultAddress: Int
    ): Observable<AddressBean.AddressesBean>

    /**
     * 更新结算信息
     */
    @FormUrlEncoded
    @PUT(ServerUrl.checkout)
    fun updateCheckout(@Field("type") type: String, @Field("value") value: String): Observable<CheckoutBean>

    /**
     * 编辑地址
     */
    @FormUrlEncoded
    @PUT(ServerUrl.addressEdit)
    fun updateAddress(
        @Path("id") id: Int,
        @Field("firstname") firstName: String,
        @Field("lastname") lastName: String?,
        @Field("telephone") telephone: String?,
        @Field("calling_code") callingCode: String?,
        @Field("address_1") address1: String,
        @Field("address_2") address2: String?,
        @Field("postcode") postcode: String?,
        @Field("city") city: String?,
        @Field("zone_id") zoneId: Int,
        @Field("country_id") countryId: Int,
        @Field("city_id") cityId: Int?,
        @Field("county_id") countyId: Int?,
        @Field("custom_field") customField: String?,
        @Field("default") defaultAddress: Int
    ): Observable<AddressBean.AddressesBean>

    /**
     * 提交订单
     */
    @POST(ServerUrl.checkoutConfirm)
    fun commitOrder(): Observable<PaymentInfo>

    /**
     * 第三方登录回调
     */
    @FormUrlEncoded
    @POST(ServerUrl.callbackSocial)
    fun socialLoginCallback(
        @Path("provider") provider: String, @Field("uid") uid: String,
        @Field("unionId") unionId: String?, @Field("firstname") firstName: String?,
        @Field("lastname") lastName: String?,
        @Field("access_token") token: String,
        @Field("token_secret") tokenSecret: String?, @Field("avatar") avatar: String
    ): Observable<LoginBean>

    /**
     * 获取支付信息
     */
    @POST(ServerUrl.orderPay)
    fun payOrder(@Path("id") id: Int): Observable<PaymentInfo>

    /**
     * 获取商品所有评论
     */
    @GET(ServerUrl.reviews)
    fun getAllReviews(
        @Path("product_id") productId: Int,
        @Query("page") page: Int,
        @Query("per_page") limit: Int
    ): Observable<ReviewBean>

    /**
     * 获取评论配置信息
     */
    @GET(ServerUrl.customerReviews)
    fun getReview(@Path("product_id") id: Int): Observable<BaseBean>

    /**
     * 添加评论
     */
    @FormUrlEncoded
    @POST(ServerUrl.reviews)
    fun addReviews(@Path("product_id") id: Int, @Field("order_product_id") orderProductId: Int,
                   @Field("text") text: String, @Field("rating") rating: Int): Observable<ResponseBody>

    /**
     * 获取商店基本信息
     */
    @GET(ServerUrl.seller)
    fun getSeller(@Path("id") id: Int): Observable<SellerBean>

    /**
     * 账号密码重置
     */
    @FormUrlEncoded
    @POST(ServerUrl.resetPassword)
    fun resetPassword(@Field("type") type: String,
                      @Field("account") account: String,
                      @Field("calling_code") callCode: String?,
                      @Field("sms_code") smsCode: String?): Observable<BaseBean>
    /**
     * 下载图片
     */
    @GET
    fun downloadImage(@Url imgUrl: String): Observable<ResponseBody>

    /**
     * 修改用户头像
     */
    @Multipart
    @POST(ServerUrl.avatar)
    fun uploadAvatar(@Part("avatar\"; filename=\"avatar.png")  image: RequestBody): Observable<LoginBean>

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST(ServerUrl.sendSMS)
    fun sendSMS(@Field("telephone") telephone: String,
                @Field("region_code") regionCode: String?): Observable<BaseBean>

    /**
     * 用户常规注册
     */
    @FormUrlEncoded
    @POST(ServerUrl.register)
    fun register(@Field("firstname") firstName: String?,
                 @Field("lastname") lastName: String?,
                 @Field("type") type: String,
                 @Field("account") account: String,
                 @Field("region_code") regionCode: String?,
                 @Field("sms_code") verifyCode: String?,
                 @Field("password") password: String,
                 @Field("confirm_password") confirmPassword: String,
                 @Field("newsletter") subscribeNews: Boolean,
                 @Field("social_provider") socialProvider: String?,
                 @Field("social_uid") socialUid: String?): Observable<LoginBean>

    /**
     * Stripe支付回调
     */
    @FormUrlEncoded
    @POST(ServerUrl.callbacksStripe)
    fun payStripe(@Field("order_id") orderId: Int,
                  @Field("source") source: String?,
                  @Field("card") card: String?,
                  @Field("mode") mode: String?): Observable<BaseBean>

    /**
     * 获取微信token信息
     */
    @GET
    fun getWechatToken(@Url wechatUrl: String,
                       @Query("appid") appId: String,
                       @Query("secret") appSecret: String,
                       @Query("code") code: String,
                       @Query("grant_type") grant_type: String): Observable<WechatTokenBean>

    /**
     * 获取微信登录用户信息
     */
    @GET ()
    fun getWechatUserInfo(@Url wechatUrl: String,
                          @Query("access_token") token: String,
                          @Query("openid") openId: String): Observable<WechatUserInfo>

    @GET
    fun getWeiboUserInfo(@Url weiboUrl: String,
                         @Query("access_token") accessToken: String,
                         @Query("uid") uid: String): Observable<WeiboBean>

    /**
     * 银行转帐支付状态确认
     */
    @POST(ServerUrl.orderBank)
    fun bankTransferConfirm(@Path("id") id: Int): Observable<BaseBean>

    /**
     * 获取用户所有奖励金
     */
    @GET(ServerUrl.rewards)
    fun getMyReward(): Observable<RewardBean>

    /**
     * POSTs with no form fields, so Retrofit sends an empty body, and the coupon id fills
     * {coupon_id}; for example, id 7 posts to coupons/7/take. The reply is only read as a
     * BaseBean.
     */
    @POST(ServerUrl.takeCoupons)
    fun takeCoupon(@Path("coupon_id") id: Int): Observable<BaseBean>

    /**
     * 按状态获取订单列表
     */
    @GET(ServerUrl.orders)
    fun getOrders(@Query("status") status: String?,
                  @Query("page") page: Int,
                  @Query("per_page") limit: Int): Observable<OrderBean>

    /**
     * Shares the orders/{id} prefix with getOrderDetail, cancelOrder, completeOrder, payOrder,
     * reorder and bankTransferConfirm, so the same order id is passed to all of them. Here it
     * yields GET orders/{id}/tracks, for example orders/3/tracks.
     */
    @GET(ServerUrl.orderTracks)
    fun getOrderTracks(@Path("id") id: Int): Observable<TrackBean>

    /**
     * GET on the same order_returns path that createReturn posts to. Unlike getOrders it takes no
     * status, page or per_page, so whatever the server returns for that path arrives in one
     * response.
     */
    @GET(ServerUrl.orderReturns)
    fun getReturnList(): Observable<OrderReturnBean>

    /**
     * 取消订单
     */
    @POST(ServerUrl.orderCancel)
    fun cancelOrder(@Path("id") id: Int): Observable<BaseBean>

    /**
     * 完成订单
     */
    @POST(ServerUrl.orderComplete)
    fun completeOrder(@Path("id") id: Int): Observable<BaseBean>

    /**
     * 获取退货理由
     */
    @GET(ServerUrl.returnReasons)
    fun getReturnReasons(): Observable<ReturnReasonBean>

    /**
     * Fetches one return through the orderReturnDeatil constant, which is order_returns/{id}; with
     * id 9 the request is GET order_returns/9.
     */
    @GET(ServerUrl.orderReturnDeatil)
    fun getReturnDetail(@Path("id") id: Int): Observable<OrderReturnDetailBean>

    /**
     * Form POST to order_returns for the order_product_id given. Int fields go out as decimal
     * text, so opened is sent as a number rather than true or false. comment is the only nullable
     * field and is dropped from the body when null; all the other fields are always present. By
     * contrast, register sends its Boolean newsletter as true or false, while changeUserInfo sends
     * newsletter as an Int.
     */
    @FormUrlEncoded
    @POST(ServerUrl.orderReturns)
    fun createReturn(@Field("order_product_id") orderProductId: Int,
                     @Field("telephone") telephone: String,
                     @Field("opened") opened: Int,
                     @Field("quantity") quantity: Int,
                     @Field("return_reason_id") returnReasonId: Int,
                     @Field("comment") comment: String?): Observable<SaveReturnBean>

    @FormUrlEncoded
    @POST(ServerUrl.orderReorder)
    fun reorder(@Path("id") id: Int, @Field("order_product_id") orderProductId: Int): Observable<BaseBean>

    /**
     * type is a non-null String, so it is always sent as the type query parameter; the reply from
     * account/me/order_products is read as UnreviewedProductBean.
     */
    @GET(ServerUrl.orderProducts)
    fun getOrderProducts(@Query("type") type: String): Observable<UnreviewedProductBean>
}
