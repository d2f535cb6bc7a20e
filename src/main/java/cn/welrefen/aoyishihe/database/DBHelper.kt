/*
 * Builds one Room database named OpenCart.db on demand and stores logged-in account data in it.
 * The room getter creates the database on first access, with the 1-to-2 migration and main-thread
 * queries allowed, then reuses it. Both saveAccount overloads map a LoginBean onto an Account
 * whose last field is true and insert it through the DAO. The one-argument form first reads the
 * current login user to carry its stored password over.
 */
package cn.welrefen.aoyishihe.database

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Room
import android.arch.persistence.room.migration.Migration

import cn.welrefen.aoyishihe.App
import cn.welrefen.aoyishihe.bean.cloud.LoginBean
import cn.welrefen.aoyishihe.database.entity.Account

object DBHelper {

    /**
     * Null until the room getter first runs.
     */
    private var roomInstance: AppRoom? = null

    // Version 2 drops stored accounts and adds the name and calling code columns
    private val migration1To2 = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Clears every stored account before the columns are added, so no version 1 row
            // survives the upgrade.
            database.execSQL("delete from account")
            // SQLite needs a default when adding a not null column; last_name and calling_code
            // stay nullable.
            database.execSQL("alter table account add column first_name text not null default ''")
            database.execSQL("alter table account add column last_name text")
            database.execSQL("alter table account add column calling_code text")
        }
    }

    val room: AppRoom
        get() {
            if (roomInstance == null) {
                roomInstance = Room.databaseBuilder(App.instance, AppRoom::class.java, "OpenCart.db")
                        .allowMainThreadQueries()
                        .addMigrations(migration1To2)
                        .build()
            }
            return roomInstance as AppRoom
        }

    fun saveAccount(loginBean: LoginBean) {
        // Keeps the password already stored for the login user.
        val account = room.accountDao().loginUser
        saveAccount(loginBean, account.password)
    }

    fun saveAccount(loginBean: LoginBean, password: String?) {
        val account = Account(
                loginBean.customer_id,
                loginBean.firstname,
                loginBean.lastname,
                if (loginBean.lastname.isEmpty()) loginBean.firstname else loginBean.firstname + " " + loginBean.lastname,
                password,
                loginBean.telephone,
                loginBean.calling_code,
                loginBean.email,
                loginBean.access_token,
                loginBean.avatar,
                loginBean.unpaid_orders,
                loginBean.paid_orders,
                loginBean.shipped_orders,
                loginBean.unreviewed_order_products,
                loginBean.cart_number,
                true)
        // Runs on the calling thread, which allowMainThreadQueries permits even on the main
        // thread.
        room.accountDao().insertAccount(account)
    }
}
