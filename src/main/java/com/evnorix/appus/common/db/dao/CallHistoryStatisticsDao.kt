/*
 * Gives Room access to CallHistoryStatistics, which holds one row per freeflyNo and owner. A row
 * can be read with loadByFlyNo and written back with update or insert, while loadAll streams all
 * of the owner's rows newest first and emits again on each table change.
 */
package com.evnorix.appus.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.entity.CallHistoryStatistics

import io.reactivex.Flowable

import java.util.ArrayList

@Dao
interface CallHistoryStatisticsDao {
    /**
     * Because freeflyNo and belongToCustomerId form the key, the list is either empty or holds
     * exactly one row.
     */
    @Query("SELECT * FROM CallHistoryStatistics WHERE freeflyNo = :flyNo AND belongToCustomerId = :belongToCustomerId LIMIT 1")
    fun loadByFlyNo(flyNo: String, belongToCustomerId: Long = UserConstant.USER_ID): List<CallHistoryStatistics>

    @Query("SELECT * FROM CallHistoryStatistics WHERE belongToCustomerId = :belongToCustomerId ORDER BY time DESC")
    fun loadAll(belongToCustomerId: Long = UserConstant.USER_ID): Flowable<List<CallHistoryStatistics>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(statistics: ArrayList<CallHistoryStatistics>)


    /**
     * Returns the count of changed rows; 0 means no row with that key exists yet, a case that
     * insert handles instead.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(statistics: ArrayList<CallHistoryStatistics>):Int

    @Query("DELETE FROM CallHistoryStatistics WHERE freeflyNo = :flyNo AND belongToCustomerId = :belongToCustomerId")
    fun deleteByFlyNo(flyNo: String, belongToCustomerId: Long = UserConstant.USER_ID):Int

}
