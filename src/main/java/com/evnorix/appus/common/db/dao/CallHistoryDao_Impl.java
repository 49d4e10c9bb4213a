/*
 * Stores call_history rows for one owning customer at a time: every statement and query filters or
 * keys on belong_to_customer_id. The constructor builds four reusable pieces over the shared
 * RoomDatabase (an insert adapter, an update adapter and two delete statements), and each write
 * method wraps its piece in a transaction. loadAll and loadByFlyNo both return Flowables that
 * re-query call_history whenever Room invalidates that table, and both map each row to CallHistory
 * with the same ten-column conversion. A committed write through insert, update or either delete
 * therefore causes fresh emissions on any subscribed Flowable.
 */
package com.evnorix.appus.common.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evnorix.appus.common.db.entity.CallHistory;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CallHistoryDao_Impl implements CallHistoryDao {
  private final RoomDatabase __db;

  // Compiled once and reused for every insert; its ten bindings must line up with the column list
  // in createQuery.
  private final EntityInsertionAdapter<CallHistory> __insertionAdapterOfCallHistory;

  // Used for updates. Its WHERE clause keys on both id and belong_to_customer_id, so a row matches
  // only when both agree.
  private final EntityDeletionOrUpdateAdapter<CallHistory> __updateAdapterOfCallHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFlyNo;

  public CallHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallHistory = new EntityInsertionAdapter<CallHistory>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets an insert whose key already exists delete the old row and write the new
        // one, instead of throwing a constraint error.
        return "INSERT OR REPLACE INTO `call_history` (`id`,`customer_id`,`avatar`,`customer_name`,`time`,`frequency`,`call_type`,`freefly_no`,`duration`,`belong_to_customer_id`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallHistory value) {
        // Positions 1 to 10 follow the column order: id, customer_id, avatar, customer_name, time,
        // frequency, call_type, freefly_no, duration, belong_to_customer_id. Only the three String
        // fields can bind NULL; the numeric fields are always bound.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCustomerId());
        if (value.getAvatar() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar());
        }
        if (value.getCustomerName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomerName());
        }
        stmt.bindLong(5, value.getTime());
        stmt.bindLong(6, value.getFrequency());
        // call_type comes from an int getter and is widened to long for binding; loadAll reads it
        // back with getInt.
        stmt.bindLong(7, value.getCallType());
        if (value.getFreeflyNo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFreeflyNo());
        }
        stmt.bindLong(9, value.getDuration());
        stmt.bindLong(10, value.getBelongToCustomerId());
      }
    };
    this.__updateAdapterOfCallHistory = new EntityDeletionOrUpdateAdapter<CallHistory>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE applies to the SET. If the new values collide with another row's unique key,
        // that other row is deleted so the update succeeds.
        return "UPDATE OR REPLACE `call_history` SET `id` = ?,`customer_id` = ?,`avatar` = ?,`customer_name` = ?,`time` = ?,`frequency` = ?,`call_type` = ?,`freefly_no` = ?,`duration` = ?,`belong_to_customer_id` = ? WHERE `id` = ? AND `belong_to_customer_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallHistory value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCustomerId());
        if (value.getAvatar() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAvatar());
        }
        if (value.getCustomerName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCustomerName());
        }
        stmt.bindLong(5, value.getTime());
        stmt.bindLong(6, value.getFrequency());
        stmt.bindLong(7, value.getCallType());
        if (value.getFreeflyNo() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getFreeflyNo());
        }
        stmt.bindLong(9, value.getDuration());
        stmt.bindLong(10, value.getBelongToCustomerId());
        // Positions 11 and 12 fill the WHERE clause from the same object, so an update can only
        // rewrite the row that already has this id and owner. A record with no matching row
        // changes nothing and adds 0 to the count.
        stmt.bindLong(11, value.getId());
        stmt.bindLong(12, value.getBelongToCustomerId());
      }
    };
    // Acquired per call and released afterwards, so the compiled DELETE is reused rather than
    // recompiled.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM call_history WHERE belong_to_customer_id  = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFlyNo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM call_history WHERE freefly_no = ? AND belong_to_customer_id  = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ArrayList<CallHistory> callHistories) {
    __db.assertNotSuspendingTransaction();
    // All rows in the list commit together. An exception on any one leaves endTransaction to roll
    // back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCallHistory.insert(callHistories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ArrayList<CallHistory> callHistories) {
    __db.assertNotSuspendingTransaction();
    // handleMultiple runs the UPDATE once per element and sums the affected-row counts. For
    // example, a list of three where two ids exist for this owner returns 2. The return happens
    // after setTransactionSuccessful, so the finally block commits before the caller sees the
    // count.
    int _result = 0;
    __db.beginTransaction();
    try {
      _result += __updateAdapterOfCallHistory.handleMultiple(callHistories);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final long belongToCustomerId) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction opens. The release sits in finally, so the statement
    // goes back to its holder even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, belongToCustomerId);
    __db.beginTransaction();
    try {
      // Clears every call record of this owner. Unlike deleteByFlyNo, the deleted-row count is
      // discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteByFlyNo(final String freeflyNo, final long belongToCustomerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFlyNo.acquire();
    int _argIndex = 1;
    // A null freeflyNo binds NULL, and freefly_no = NULL matches no row in SQL, so the call
    // deletes nothing and returns 0.
    if (freeflyNo == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, freeflyNo);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, belongToCustomerId);
    __db.beginTransaction();
    try {
      // Number of rows removed for this freefly_no and owner, or 0 when nothing matched.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFlyNo.release(_stmt);
    }
  }

  @Override
  public Flowable<List<CallHistory>> loadAll(final long belongToCustomerId) {
    final String _sql = "SELECT * FROM call_history WHERE belong_to_customer_id  = ?";
    // Bound once here. Every re-run of call() below reuses this binding, so a Flowable always
    // reflects the owner it was created for.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, belongToCustomerId);
    // Naming call_history makes Room re-run call() and emit a new list after any committed write
    // to that table, including writes made through this class. The false flag means the read is
    // not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"call_history"}, new Callable<List<CallHistory>>() {
      @Override
      public List<CallHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column position is looked up by name once per run. A missing column throws
          // IllegalArgumentException instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
          final int _cursorIndexOfFreeflyNo = CursorUtil.getColumnIndexOrThrow(_cursor, "freefly_no");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfBelongToCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "belong_to_customer_id");
          // Presized to the row count. An owner with no history gets an empty list emitted, never
          // null.
          final List<CallHistory> _result = new ArrayList<CallHistory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallHistory _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpCustomerId;
            _tmpCustomerId = _cursor.getLong(_cursorIndexOfCustomerId);
            final String _tmpAvatar;
            // Only text columns get an isNull check, turning SQL NULL into Java null; numeric
            // columns are read directly.
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            final String _tmpCustomerName;
            if (_cursor.isNull(_cursorIndexOfCustomerName)) {
              _tmpCustomerName = null;
            } else {
              _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
            }
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpFrequency;
            _tmpFrequency = _cursor.getLong(_cursorIndexOfFrequency);
            final int _tmpCallType;
            // call_type is read as an int to match the CallHistory constructor, while the other
            // numeric columns are read as longs.
            _tmpCallType = _cursor.getInt(_cursorIndexOfCallType);
            final String _tmpFreeflyNo;
            if (_cursor.isNull(_cursorIndexOfFreeflyNo)) {
              _tmpFreeflyNo = null;
            } else {
              _tmpFreeflyNo = _cursor.getString(_cursorIndexOfFreeflyNo);
            }
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpBelongToCustomerId;
            _tmpBelongToCustomerId = _cursor.getLong(_cursorIndexOfBelongToCustomerId);
            // Constructor arguments follow the table's column order, with id first and
            // belong_to_customer_id last.
            _item = new CallHistory(_tmpId,_tmpCustomerId,_tmpAvatar,_tmpCustomerName,_tmpTime,_tmpFrequency,_tmpCallType,_tmpFreeflyNo,_tmpDuration,_tmpBelongToCustomerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query lives as long as the Flowable, so it goes back to Room's pool only when
        // this callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<CallHistory>> loadByFlyNo(final String freeflyNo,
      final long belongToCustomerId) {
    // Rows come out with the largest time first: stored times 100, 300 and 200 are emitted as 300,
    // 200, 100.
    final String _sql = "SELECT * FROM call_history WHERE freefly_no = ? AND belong_to_customer_id  = ? ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null freeflyNo binds NULL, which equality never matches, so the Flowable emits only empty
    // lists.
    if (freeflyNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, freeflyNo);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, belongToCustomerId);
    // Invalidation is per table, so a write to any owner's call history re-runs this query even
    // when its own result does not change.
    return RxRoom.createFlowable(__db, false, new String[]{"call_history"}, new Callable<List<CallHistory>>() {
      @Override
      public List<CallHistory> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
          final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
          final int _cursorIndexOfFreeflyNo = CursorUtil.getColumnIndexOrThrow(_cursor, "freefly_no");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfBelongToCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "belong_to_customer_id");
          // Row mapping here is the same as in loadAll, so a column added to the table must be
          // read in both places.
          final List<CallHistory> _result = new ArrayList<CallHistory>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CallHistory _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpCustomerId;
            _tmpCustomerId = _cursor.getLong(_cursorIndexOfCustomerId);
            final String _tmpAvatar;
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            final String _tmpCustomerName;
            if (_cursor.isNull(_cursorIndexOfCustomerName)) {
              _tmpCustomerName = null;
            } else {
              _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
            }
            final long _tmpTime;
            _tmpTime = _cursor.getLong(_cursorIndexOfTime);
            final long _tmpFrequency;
            _tmpFrequency = _cursor.getLong(_cursorIndexOfFrequency);
            final int _tmpCallType;
            _tmpCallType = _cursor.getInt(_cursorIndexOfCallType);
            final String _tmpFreeflyNo;
            if (_cursor.isNull(_cursorIndexOfFreeflyNo)) {
              _tmpFreeflyNo = null;
            } else {
              _tmpFreeflyNo = _cursor.getString(_cursorIndexOfFreeflyNo);
            }
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final long _tmpBelongToCustomerId;
            _tmpBelongToCustomerId = _cursor.getLong(_cursorIndexOfBelongToCustomerId);
            _item = new CallHistory(_tmpId,_tmpCustomerId,_tmpAvatar,_tmpCustomerName,_tmpTime,_tmpFrequency,_tmpCallType,_tmpFreeflyNo,_tmpDuration,_tmpBelongToCustomerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Follows the same release rule as loadAll: the bound statement outlives each emission and
        // is returned only on collection.
        _statement.release();
      }
    });
  }

  // Empty because every CallHistory field maps directly to a String, int or long column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
