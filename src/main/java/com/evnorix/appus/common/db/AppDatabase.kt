/*
 * Declares the Room database over four entity tables (contacts, call history, per-number call
 * statistics and the blacklist) and exposes one DAO per table, whose implementation Room
 * generates.
 */
package com.evnorix.appus.common.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.evnorix.appus.common.db.dao.BlackUserDao
import com.evnorix.appus.common.db.dao.CallHistoryDao
import com.evnorix.appus.common.db.dao.CallHistoryStatisticsDao
import com.evnorix.appus.common.db.dao.ContactUserDao
import com.evnorix.appus.common.db.entity.BlackUser
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.db.entity.CallHistoryStatistics
import com.evnorix.appus.common.db.entity.ContactUser

/**
 * At version 1 with schema export off, any change to these entities' columns needs the version
 * raised, because Room checks the stored schema against it.
 */
@Database(entities = [ContactUser::class,CallHistory::class,CallHistoryStatistics::class,BlackUser::class], version = 1, exportSchema = false)
abstract class AppDatabase: RoomDatabase() {
    abstract fun contactUserDao(): ContactUserDao
    abstract fun callHistoryDao(): CallHistoryDao
    abstract fun callHistoryStatisticsDao(): CallHistoryStatisticsDao
    abstract fun blackUserDao(): BlackUserDao

}
