/*
 * Declares Room queries over the account table, where each row keyed by _id holds one user's
 * profile, token and counts, and is_login marks the signed-in user. Rows are written whole or
 * patched column by column, keyed either by _id or by token.
 */
package cn.welrefen.aoyishihe.database.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import cn.welrefen.aoyishihe.database.entity.Account

@Dao
interface AccountDao{
    /**
     * With REPLACE, inserting an Account whose _id already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAccount(account: Account)

    @Query("update account set password=:password where _id==:userId")
    fun updatePassword(userId:Int,password:String)

    @Query("update account set avatar=:avatar where _id==:id")
    fun updateAvatar(id:Int,avatar:String)

    @Query("update account set username=:userName, email=:email, phone=:telephone, token=:token where _id==:userId")
    fun updateInfo(userId:Int,userName:String,email:String,telephone:String,token:String)

    @Query("update account set cart_num=:num where token==:token")
    fun updateCartNum(token:String,num:Long)

    @Query("select * from account where _id==:userId")
    fun getUserAccount(userId:Int):Account

    /**
     * Nullable because there may be no row flagged as logged in.
     */
    @Query("select password from account where is_login==1")
    fun getPassword():String?

    @Query("update account set is_login=0 where token==:token")
    fun logoutUser(token:String)

    @Delete
    fun deleteAccount(account:Account)

    /**
     * Unlike logoutUser, this resets every logged-in row, whatever its token.
     */
    @Query("update account set is_login=0 where is_login==1")
    fun clearLogin()

    @get:Query("select * from account where is_login==1 limit 1")
    val loginUser:Account

}
