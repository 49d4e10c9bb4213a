/*
 * Reads and writes BlackUser rows through Room, scoping every query and delete to one
 * belongToCustomerId that defaults to UserConstant.USER_ID when the caller leaves it out.
 */
package com.evnorix.appus.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.entity.BlackUser

import io.reactivex.Flowable

import java.util.ArrayList

@Dao
interface BlackUserDao {
    @Query("SELECT * FROM BlackUser WHERE belongToCustomerId = :belongToCustomerId")
    fun loadAll(belongToCustomerId: Long = UserConstant.USER_ID): Flowable<List<BlackUser>>

    /**
     * Returns an empty list when nothing matches; freeflyNo is not part of the key, so if several
     * rows share it, SQLite picks which one comes back.
     */
    @Query("SELECT * FROM BlackUser WHERE freeflyNo = :flyNo AND belongToCustomerId = :belongToCustomerId LIMIT 1")
    fun loadByFlyNo(flyNo: String,belongToCustomerId: Long = UserConstant.USER_ID): List<BlackUser>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(users: ArrayList<BlackUser>)

    @Query("DELETE FROM BlackUser WHERE belongToCustomerId = :belongToCustomerId")
    fun deleteAll(belongToCustomerId: Long = UserConstant.USER_ID)
}
