/*
 * Reads and writes call_history_statistics rows as CallHistoryStatistics. The constructor prepares
 * an insert adapter, an update adapter and a reusable delete statement; the two adapters fill
 * positions 1 to 9 through bindStatistics. Each write runs in its own transaction on the caller's
 * thread. loadByFlyNo reads once and synchronously, while loadAll returns a Flowable that reads
 * again whenever the table changes; both map rows through readRows.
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

import com.evnorix.appus.common.db.entity.CallHistoryStatistics;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the call_history_statistics table: one row per freefly_no and
 * belong_to_customer_id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CallHistoryStatisticsDao_Impl implements CallHistoryStatisticsDao {
  // The database whose transactions and invalidation tracker every method here uses.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallHistoryStatistics> __insertionAdapterOfCallHistoryStatistics;

  private final EntityDeletionOrUpdateAdapter<CallHistoryStatistics> __updateAdapterOfCallHistoryStatistics;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByFlyNo;

  public CallHistoryStatisticsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallHistoryStatistics = new EntityInsertionAdapter<CallHistoryStatistics>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row with an existing freefly_no and belong_to_customer_id replaces
        // the stored row instead of failing, so insert also serves as an upsert.
        return "INSERT OR REPLACE INTO `call_history_statistics` (`customer_id`,`avatar`,`customer_name`,`time`,`frequency`,`call_type`,`freefly_no`,`duration`,`belong_to_customer_id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallHistoryStatistics value) {
        bindStatistics(stmt, value);
      }
    };
    this.__updateAdapterOfCallHistoryStatistics = new EntityDeletionOrUpdateAdapter<CallHistoryStatistics>(__db) {
      @Override
      public String createQuery() {
        // The WHERE values come from the same entity's key fields, so an update can only rewrite
        // the row with that key. An entity with no matching row updates nothing.
        return "UPDATE OR REPLACE `call_history_statistics` SET `customer_id` = ?,`avatar` = ?,`customer_name` = ?,`time` = ?,`frequency` = ?,`call_type` = ?,`freefly_no` = ?,`duration` = ?,`belong_to_customer_id` = ? WHERE `freefly_no` = ? AND `belong_to_customer_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CallHistoryStatistics value) {
        bindStatistics(stmt, value);
        // Positions 10 and 11 repeat the key already bound at 7 and 9, this time for the WHERE
        // clause.
        bindText(stmt, 10, value.getFreeflyNo());
        stmt.bindLong(11, value.getBelongToCustomerId());
      }
    };
    this.__preparedStmtOfDeleteByFlyNo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM call_history_statistics WHERE freefly_no = ? AND belong_to_customer_id = ?";
      }
    };
  }

  // Positions 1 to 9 follow the column list of the insert and update queries.
  private static void bindStatistics(SupportSQLiteStatement stmt, CallHistoryStatistics value) {
    stmt.bindLong(1, value.getCustomerId());
    bindText(stmt, 2, value.getAvatar());
    bindText(stmt, 3, value.getCustomerName());
    stmt.bindLong(4, value.getTime());
    stmt.bindLong(5, value.getFrequency());
    stmt.bindLong(6, value.getCallType());
    // freefly_no is NOT NULL with no default, so a null value here makes the insert or update fail
    // with a constraint error.
    bindText(stmt, 7, value.getFreeflyNo());
    stmt.bindLong(8, value.getDuration());
    stmt.bindLong(9, value.getBelongToCustomerId());
  }

  // bindString rejects null, so nullable text fields go through this helper, which binds SQL NULL
  // instead.
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final ArrayList<CallHistoryStatistics> statistics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is bound and executed in turn, and the surrounding transaction makes the
      // whole list land together or not at all.
      __insertionAdapterOfCallHistoryStatistics.insert(statistics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ArrayList<CallHistoryStatistics> statistics) {
    __db.assertNotSuspendingTransaction();
    int _result = 0;
    __db.beginTransaction();
    try {
      // handleMultiple adds up the rows changed per element. For three entities of which one has
      // no stored row, the result is 2.
      _result += __updateAdapterOfCallHistoryStatistics.handleMultiple(statistics);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByFlyNo(final String flyNo, final long belongToCustomerId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, and the release in the finally block
    // returns it even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFlyNo.acquire();
    bindText(_stmt, 1, flyNo);
    _stmt.bindLong(2, belongToCustomerId);
    __db.beginTransaction();
    try {
      // Returns 0 or 1, since freefly_no and belong_to_customer_id form the primary key.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFlyNo.release(_stmt);
    }
  }

  @Override
  public List<CallHistoryStatistics> loadByFlyNo(final String flyNo, final long belongToCustomerId) {
    // LIMIT 1 makes the list empty or one row long. A null flyNo binds NULL, and freefly_no = NULL
    // matches nothing, so the list is then empty.
    final String _sql = "SELECT * FROM call_history_statistics WHERE freefly_no = ? AND belong_to_customer_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    if (flyNo == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, flyNo);
    }
    _statement.bindLong(2, belongToCustomerId);
    __db.assertNotSuspendingTransaction();
    // The query runs on the calling thread, and the pooled statement is released afterwards.
    try {
      return readRows(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public Flowable<List<CallHistoryStatistics>> loadAll(final long belongToCustomerId) {
    // Rows come with the largest time first. The statement is bound once here and reused on every
    // re-run, so the owner id stays fixed for the Flowable's lifetime.
    final String _sql = "SELECT * FROM call_history_statistics WHERE belong_to_customer_id = ? ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, belongToCustomerId);
    // Re-runs the query after every change to call_history_statistics.
    return RxRoom.createFlowable(__db, false, new String[]{"call_history_statistics"}, new Callable<List<CallHistoryStatistics>>() {
      @Override
      public List<CallHistoryStatistics> call() throws Exception {
        return readRows(_statement);
      }

      @Override
      protected void finalize() {
        // The statement lives as long as the callable because each re-run needs it; it is released
        // only when the callable is collected.
        _statement.release();
      }
    });
  }

  private List<CallHistoryStatistics> readRows(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so SELECT * keeps working whatever the column order; a missing
      // column throws.
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "frequency");
      final int _cursorIndexOfCallType = CursorUtil.getColumnIndexOrThrow(_cursor, "call_type");
      final int _cursorIndexOfFreeflyNo = CursorUtil.getColumnIndexOrThrow(_cursor, "freefly_no");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfBelongToCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "belong_to_customer_id");
      final List<CallHistoryStatistics> _result = new ArrayList<CallHistoryStatistics>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Integer columns are read without null checks because the schema declares them NOT NULL,
        // while text columns map NULL to null. The arguments follow the table's column order.
        final CallHistoryStatistics _item = new CallHistoryStatistics(
            _cursor.getLong(_cursorIndexOfCustomerId),
            _cursor.isNull(_cursorIndexOfAvatar) ? null : _cursor.getString(_cursorIndexOfAvatar),
            _cursor.isNull(_cursorIndexOfCustomerName) ? null : _cursor.getString(_cursorIndexOfCustomerName),
            _cursor.getLong(_cursorIndexOfTime),
            _cursor.getLong(_cursorIndexOfFrequency),
            _cursor.getInt(_cursorIndexOfCallType),
            _cursor.isNull(_cursorIndexOfFreeflyNo) ? null : _cursor.getString(_cursorIndexOfFreeflyNo),
            _cursor.getLong(_cursorIndexOfDuration),
            _cursor.getLong(_cursorIndexOfBelongToCustomerId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are used: every field maps straight onto an INTEGER or TEXT column.
    return Collections.emptyList();
  }
}
