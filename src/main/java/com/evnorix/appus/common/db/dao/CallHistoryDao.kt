/*
 * Gives Room access to CallHistory rows, with each call scoped to one belongToCustomerId that
 * defaults to UserConstant.USER_ID. The two Flowable queries emit lists sorted newest first and
 * emit again whenever the table changes.
 */
package com.evnorix.appus.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.entity.CallHistory

import io.reactivex.Flowable

import java.util.ArrayList

@Dao
interface CallHistoryDao {
    @Query("SELECT * FROM CallHistory WHERE belongToCustomerId = :belongToCustomerId ORDER BY time DESC")
    fun loadAll(belongToCustomerId: Long = UserConstant.USER_ID): Flowable<List<CallHistory>>

    @Query("SELECT * FROM CallHistory WHERE freeflyNo = :flyNo AND belongToCustomerId = :belongToCustomerId ORDER BY time DESC")
    fun loadByFlyNo(flyNo: String,belongToCustomerId: Long = UserConstant.USER_ID): Flowable<List<CallHistory>>


    /**
     * A stored row with the same id and belongToCustomerId is deleted and replaced, so inserting
     * an entry again overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(callHistories: ArrayList<CallHistory>)


    /**
     * Matches rows by primary key only and returns how many rows changed; entries not yet stored
     * are skipped and add nothing to the count.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(callHistories: ArrayList<CallHistory>):Int

    @Query("DELETE FROM CallHistory WHERE belongToCustomerId = :belongToCustomerId")
    fun deleteAll(belongToCustomerId: Long = UserConstant.USER_ID)

    /**
     * Returns the number of deleted rows, which is 0 when that number has no history for this
     * owner.
     */
    @Query("DELETE FROM CallHistory WHERE freeflyNo = :flyNo AND belongToCustomerId = :belongToCustomerId")
    fun deleteByFlyNo(flyNo: String,belongToCustomerId: Long = UserConstant.USER_ID):Int
}
