/*
 * Room database whose only entity is Account, exposing its AccountDao for account access.
 */
package cn.welrefen.aoyishihe.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase

import cn.welrefen.aoyishihe.database.dao.AccountDao
import cn.welrefen.aoyishihe.database.entity.Account

/**
 * Version 2 matches the 1-to-2 migration DBHelper registers; no schema file is exported.
 */
@Database(entities = [Account::class], version = 2, exportSchema = false)
abstract class AppRoom : RoomDatabase() {
    abstract fun accountDao(): AccountDao
}
