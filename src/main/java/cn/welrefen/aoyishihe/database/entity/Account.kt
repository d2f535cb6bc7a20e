/*
 * Maps one row of the Room table account: the user id, name and contact fields, session token,
 * avatar, order counts by status, cart item count and the login flag that the DAO queries filter
 * on.
 */
package cn.welrefen.aoyishihe.database.entity

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "account")
data class Account(@PrimaryKey(autoGenerate = false)
                   var _id:Int,
                   @ColumnInfo(name = "first_name") var firstName:String,
                   @ColumnInfo(name = "last_name") var lastName:String?,
                   @Deprecated("Use first_name and last_name instead")
                   @ColumnInfo(name = "username") var username:String?,
                   @ColumnInfo(name = "password") var password:String?,
                   @ColumnInfo(name = "phone") var phone:String?,
                   @ColumnInfo(name = "calling_code") var callingCode:String?,
                   @ColumnInfo(name = "email") var email:String?,
                   @ColumnInfo(name = "token") var token:String?,
                   @ColumnInfo(name = "avatar") var avatar:String?,
                   @ColumnInfo(name = "unpaid_orders") var unpaidOrders:Int,
                   @ColumnInfo(name = "paid_orders") var paidOrders:Int,
                   @ColumnInfo(name = "shipped_orders") var shippedOrders:Int,
                   @ColumnInfo(name = "non_reviewed_orders") var nonReviewedOrders:Int,
                   @ColumnInfo(name = "cart_num")var cart_num:Long,
                   @ColumnInfo(name = "is_login") var isLogin:Boolean)
