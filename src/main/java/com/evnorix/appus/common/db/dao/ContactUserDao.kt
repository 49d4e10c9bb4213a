/*
 * Gives Room access to ContactUser rows for one belongToCustomerId, which defaults to
 * UserConstant.USER_ID. The list and search queries stream results sorted by initial and emit
 * again on table changes.
 */
package com.evnorix.appus.common.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.entity.ContactUser

import io.reactivex.Flowable

import java.util.ArrayList

@Dao
interface ContactUserDao {
    @Query("SELECT * FROM ContactUser WHERE belongToCustomerId = :belongToCustomerId ORDER BY initial")
    fun loadAllContactUsers(belongToCustomerId: Long = UserConstant.USER_ID): Flowable<List<ContactUser>>

    /**
     * keyword is used as a LIKE pattern exactly as passed, so a substring search needs the caller
     * to add % wildcards; the same pattern is checked against both customerName and freeflyNo.
     */
    @Query("SELECT * FROM ContactUser WHERE (customerName LIKE :keyword OR freeflyNo LIKE :keyword)  AND belongToCustomerId = :belongToCustomerId ORDER BY initial")
    fun searchContactUsers(keyword: String,belongToCustomerId: Long = UserConstant.USER_ID): Flowable<List<ContactUser>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertContactUsers(users: ArrayList<ContactUser>)


    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateContactUsers(users: ArrayList<ContactUser>):Int

    @Query("DELETE FROM ContactUser WHERE belongToCustomerId = :belongToCustomerId")
    fun deleteAll(belongToCustomerId: Long = UserConstant.USER_ID)

}
