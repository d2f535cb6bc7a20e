/*
 * Adds no fields, so the outcome shows only through BaseBean's errorCode and message.
 */
package cn.welrefen.aoyishihe.bean.cloud

class AddWishListBean : BaseBean()
