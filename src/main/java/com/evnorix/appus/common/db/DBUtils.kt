/*
 * Wraps the app's Room database for views. Writes and point lookups run synchronously on the
 * caller's thread, while list reads are streams subscribed on the io scheduler and delivered on
 * the main thread. Each stream is registered through keep under a list name and its view, so
 * repeating a read for that view replaces the earlier stream. Update methods wipe a table, refill
 * it, then start a fresh read, and recording a call also maintains the per-number statistics table
 * that the call log reads.
 */
package com.evnorix.appus.common.db

import com.evnorix.appus.App
import com.evnorix.appus.R
import com.evnorix.appus.base.Presenter
import com.evnorix.appus.common.constant.UserConstant
import com.evnorix.appus.common.db.entity.BlackUser
import com.evnorix.appus.common.db.entity.CallHistory
import com.evnorix.appus.common.db.entity.CallHistoryStatistics
import com.evnorix.appus.common.db.entity.ContactUser
import com.evnorix.appus.common.network.model.ContactAllBean
import com.evnorix.appus.common.network.model.ContactBean
import com.evnorix.appus.presenter.viewinter.ContactView
import com.evnorix.appus.presenter.viewinter.MineView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

@Suppress("RECEIVER_NULLABLE_TYPE_BECOMES_NULL")
object DBUtils : Presenter() {
    /**
     * Each view's live query per list. The queries re-emit on every table change until disposed, so a
     * new query of the same list for the same view ends the one it replaces.
     */
    private val queries = HashMap<Pair<String, Any>, Disposable>()

    /**
     * HashMap.put returns the value it replaced, so the earlier stream under the same name and
     * view is disposed, while a first registration returns null and disposes nothing. Keys compare
     * views with equals, so two distinct view objects keep separate streams.
     */
    private fun keep(list: String, view: Any, query: Disposable) = queries.put(list to view, query)?.dispose()

    /**
     * 更新联系人数据库
     */
    fun updateContactUserDB(list: ArrayList<ContactUser>, mView: ContactView) {
        // Delete and insert run on the caller's thread outside any try, so a failure here reaches
        // the caller instead of getContactListError. The read that follows re-registers the view's
        // contacts stream.
        App.mAppDatabase.contactUserDao().deleteAll()
        App.mAppDatabase.contactUserDao().insertContactUsers(list)
        getContactUserDB(mView)
    }

    fun getContactUserDB(mView: ContactView) {
        // The catch covers only failures while building or subscribing the stream. Errors raised
        // later by the query go to the error lambda, and both paths report the same failure
        // string.
        try {
            // The query runs on the io scheduler, and the view is called back on the main thread,
            // with its rows or, when the query fails there, with the error.
            keep("contacts", mView, App.mAppDatabase.contactUserDao().loadAllContactUsers()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t ->
                        val datas = ArrayList<ContactBean>()
                        t.forEach {
                            // Fields are copied by position, so this argument order must match the
                            // ContactBean constructor.
                            datas.add(ContactBean(it.address, it.avatar, it.companyName, it.customerId, it.customerName, it.firstLetter, it.freeflyNo, it.bookmark))
                        }
                        // Here contentNum is the row count, so 12 stored contacts give contentNum 12.
                        mView.getContactListSuccess(ContactAllBean(UserConstant.USER_ID, contentNum = t.size, listOptCutomerContent = datas), App.context.getString(R.string.query_data_success))
                    }, { e -> mView.getContactListError(App.context.getString(R.string.query_data_fail)); e.printStackTrace() }))
        } catch (e: Exception) {
            mView.getContactListError(App.context.getString(R.string.query_data_fail))
            e.printStackTrace()
        }
    }

    /**
     * 搜索联系人
     */
    fun searchContactUser(mKeyword:String,mView: ContactView){
        try {
            // Because it is registered under its own name, a new search for a view disposes only
            // that view's previous search and leaves its full contact stream running.
            keep("search", mView, App.mAppDatabase.contactUserDao().searchContactUsers(keyword=mKeyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    val datas = ArrayList<ContactBean>()
                    t.forEach {
                        datas.add(ContactBean(it.address, it.avatar, it.companyName, it.customerId, it.customerName, it.firstLetter, it.freeflyNo, it.bookmark))
                    }
                    // Here contentNum counts the matching rows only, not all stored contacts.
                    mView.getContactListSuccess(ContactAllBean(UserConstant.USER_ID, contentNum = t.size, listOptCutomerContent = datas), App.context.getString(R.string.query_data_success))
                }, { e -> mView.getContactListError(App.context.getString(R.string.query_data_fail)); e.printStackTrace() }))
        } catch (e: Exception) {
            mView.getContactListError(App.context.getString(R.string.query_data_fail))
            e.printStackTrace()
        }
    }


    /**
     * 获取联系人通话记录
     * @param flyNo 联系人 freeflyNo
     */
    fun getCallHistory(flyNo:String,mView: ContactView){
        try {
            // The rows loaded for flyNo go to the view unmapped.
            keep("history", mView, App.mAppDatabase.callHistoryDao().loadByFlyNo(flyNo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ t -> mView.getCallListSuccess(t as ArrayList<CallHistory>, App.context.getString(R.string.query_data_success)) },
                        { e -> mView.getCallListError(App.context.getString(R.string.query_data_fail)); e.printStackTrace() }))
        } catch (e: Exception) {
            mView.getCallListError(App.context.getString(R.string.query_data_fail))
            e.printStackTrace()
        }
    }

    /**
     * 插入通话记录
     */
    fun insertCallHistory(call:CallHistory){
        // Runs synchronously on the caller's thread: the call is stored as a history row, then the
        // number's statistics row is bumped or created. Any exception is printed and not rethrown.
        try {
            App.mAppDatabase.callHistoryDao().insert(arrayListOf(call))
            val datas = App.mAppDatabase.callHistoryStatisticsDao().loadByFlyNo(call.freeflyNo)
            // When rows exist, only the first is updated. Its frequency grows by one (for example,
            // 3 becomes 4), and time, call type and avatar take the new call's values, while name
            // and duration keep their stored ones.
            if(datas!=null&&datas.isNotEmpty()){
                datas[0].frequency = datas[0].frequency + 1
                datas[0].time = call.time
                datas[0].callType = call.callType
                datas[0].avatar = call.avatar
                App.mAppDatabase.callHistoryStatisticsDao().update(arrayListOf(datas[0]))
            }else {
                // A number's first call seeds its statistics row with the call's own frequency
                // value, not a fixed 1, and the arguments are passed by position.
                App.mAppDatabase.callHistoryStatisticsDao().insert(arrayListOf(CallHistoryStatistics(call.customerId,call.avatar,call.customerName,call.time,call.frequency,call.callType,call.freeflyNo,call.duration,call.belongToCustomerId)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 删除通话记录
     */
    fun deleteCallHistory(flyNo: String){
        try {
            // Both the number's history rows and its statistics row are removed. If the first
            // delete throws, the second is skipped and the exception is only printed.
            App.mAppDatabase.callHistoryDao().deleteByFlyNo(flyNo)
            App.mAppDatabase.callHistoryStatisticsDao().deleteByFlyNo(flyNo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * 获取所有通话记录
     */
    fun getAllCallHistoryStatistics(mView: ContactView){
        try {
            // Each emission rebuilds the list from the statistics table, one CallHistory per
            // statistics row. The first constructor argument is set to the current time in
            // milliseconds, so that value changes on every re-emission.
            keep("records", mView, App.mAppDatabase.callHistoryStatisticsDao().loadAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t ->
                    val datas = ArrayList<CallHistory>()
                    t.forEach {
                        datas.add(
                            CallHistory(
                                System.currentTimeMillis(),it.customerId,it.avatar,it.customerName,it.time,it.frequency,it.callType,it.freeflyNo,it.duration,it.belongToCustomerId
                                )
                        )
                    }
                    mView.getCallListSuccess(datas, App.context.getString(R.string.query_data_success))
                }, { e -> mView.getCallListError(App.context.getString(R.string.query_data_fail)); e.printStackTrace() }))
        } catch (e: Exception) {
            mView.getCallListError(App.context.getString(R.string.query_data_fail))
            e.printStackTrace()
        }
    }
    /**
     * 更新黑名单数据库
     */
    fun updateBlackUserDB(list: ArrayList<BlackUser>, mView: MineView) {
        // Same replace-then-read order as updateContactUserDB: synchronous, not wrapped in try,
        // and followed by a fresh blacklist stream for the view.
        App.mAppDatabase.blackUserDao().deleteAll()
        App.mAppDatabase.blackUserDao().insert(list)
        getBlackUserDB(mView)
    }
    /**
     * 获取黑名单数据库
     */
    fun getBlackUserDB(mView: MineView){
        try {
            keep("blacklist", mView, App.mAppDatabase.blackUserDao().loadAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t -> mView.getBlackListSuccess(t as ArrayList<BlackUser>, App.context.getString(R.string.query_data_success)) },
                    { e -> mView.getBlackListError(App.context.getString(R.string.query_data_fail)); e.printStackTrace() }))
        } catch (e: Exception) {
            mView.getBlackListError(App.context.getString(R.string.query_data_fail))
            e.printStackTrace()
        }
    }

    /**
     * 黑名单号码
     */
    fun getBlackUser(flyNo: String):List<BlackUser>?{
        // A synchronous lookup on the caller's thread. Any exception yields null, so null means a
        // failed lookup, distinct from a list with no entries.
        return try {
            App.mAppDatabase.blackUserDao().loadByFlyNo(flyNo)
        }catch (e:Exception){
            null
        }
    }

    /**
     * 清除所有表
     */
    fun clearAll(){
        try {
            // Empties every table in one call. Exceptions are printed and swallowed, so the caller
            // gets no signal of failure.
            App.mAppDatabase.clearAllTables()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both lifecycle hooks are empty, so streams held in queries end only when a later read for
     * the same name and view replaces them.
     */
    override fun onCreate() {

    }

    override fun onDestory() {
    }

}
