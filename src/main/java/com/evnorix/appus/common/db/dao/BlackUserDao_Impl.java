/*
 * Stores and reads BlackUser rows in the black_user table through Room, and every query and delete
 * is scoped by belong_to_customer_id so each owning customer sees only its own rows. The
 * constructor prepares an insert adapter and a reusable delete statement over the one
 * RoomDatabase, and insert and deleteAll each run inside their own transaction. loadAll returns a
 * Flowable that re-reads the table whenever Room reports a change to black_user, while loadByFlyNo
 * does a single blocking read on the calling thread. Both read paths turn cursor rows into
 * BlackUser objects with the same column-by-column conversion.
 */
package com.evnorix.appus.common.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evnorix.appus.common.db.entity.BlackUser;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BlackUserDao_Impl implements BlackUserDao {
  private final RoomDatabase __db;

  // Compiled once per database and reused for every insert call; its bind order must match the
  // column list in createQuery.
  private final EntityInsertionAdapter<BlackUser> __insertionAdapterOfBlackUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public BlackUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlackUser = new EntityInsertionAdapter<BlackUser>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that collides with an existing primary or unique key is deleted
        // and replaced by the new one instead of the insert failing.
        return "INSERT OR REPLACE INTO `black_user` (`avatar`,`customer_id`,`customer_name`,`freefly_no`,`belong_to_customer_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlackUser value) {
        // Placeholders are 1-based and follow the column order above: avatar 1, customer_id 2,
        // customer_name 3, freefly_no 4, belong_to_customer_id 5. Null strings are stored as SQL
        // NULL, while the two long fields are always bound.
        if (value.getAvatar() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAvatar());
        }
        stmt.bindLong(2, value.getCustomerId());
        if (value.getCustomerName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCustomerName());
        }
        if (value.getFreeflyNo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFreeflyNo());
        }
        stmt.bindLong(5, value.getBelongToCustomerId());
      }
    };
    // A shared statement is compiled once and handed out by acquire, and each caller must release
    // it so the next call can reuse it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM black_user WHERE belong_to_customer_id  = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ArrayList<BlackUser> blackUsers) {
    // Room's check that this blocking call is not made from inside a suspending transaction; it
    // throws if it is.
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction. If any row fails, endTransaction runs without
    // setTransactionSuccessful and every row from this call is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlackUser.insert(blackUsers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final long belongToCustomerId) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction opens. The release in the finally block returns the
    // statement even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, belongToCustomerId);
    __db.beginTransaction();
    try {
      // Removes only rows whose belong_to_customer_id equals the argument, leaving other owners'
      // rows untouched. The count of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<BlackUser>> loadAll(final long belongToCustomerId) {
    final String _sql = "SELECT * FROM black_user WHERE belong_to_customer_id  = ? ";
    // The query object is bound once here and reused by every re-run of the callable below, so the
    // same owner id applies to all emissions.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, belongToCustomerId);
    // Naming black_user as the observed table makes Room re-run call() and emit a fresh list after
    // each write to that table. The false flag means the read is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"black_user"}, new Callable<List<BlackUser>>() {
      @Override
      public List<BlackUser> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, so the SELECT * column order does
          // not matter. A missing column throws IllegalArgumentException.
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
          final int _cursorIndexOfFreeflyNo = CursorUtil.getColumnIndexOrThrow(_cursor, "freefly_no");
          final int _cursorIndexOfBelongToCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "belong_to_customer_id");
          // Presized to the row count. An owner with no rows gets an empty list, not null.
          final List<BlackUser> _result = new ArrayList<BlackUser>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BlackUser _item;
            final String _tmpAvatar;
            // Nullable text columns are checked with isNull so that SQL NULL comes back as Java
            // null.
            if (_cursor.isNull(_cursorIndexOfAvatar)) {
              _tmpAvatar = null;
            } else {
              _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
            }
            final long _tmpCustomerId;
            _tmpCustomerId = _cursor.getLong(_cursorIndexOfCustomerId);
            final String _tmpCustomerName;
            if (_cursor.isNull(_cursorIndexOfCustomerName)) {
              _tmpCustomerName = null;
            } else {
              _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
            }
            final String _tmpFreeflyNo;
            if (_cursor.isNull(_cursorIndexOfFreeflyNo)) {
              _tmpFreeflyNo = null;
            } else {
              _tmpFreeflyNo = _cursor.getString(_cursorIndexOfFreeflyNo);
            }
            final long _tmpBelongToCustomerId;
            _tmpBelongToCustomerId = _cursor.getLong(_cursorIndexOfBelongToCustomerId);
            _item = new BlackUser(_tmpAvatar,_tmpCustomerId,_tmpCustomerName,_tmpFreeflyNo,_tmpBelongToCustomerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Every emission needs the bound query, so it goes back to Room's pool only when this
        // callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public List<BlackUser> loadByFlyNo(final String freeflyNo, final long belongToCustomerId) {
    // Equality never matches SQL NULL, so a null freeflyNo binds NULL and the result is an empty
    // list.
    final String _sql = "SELECT * FROM black_user WHERE freefly_no = ? AND belong_to_customer_id  = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (freeflyNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, freeflyNo);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, belongToCustomerId);
    // Unlike loadAll, this read runs synchronously on the calling thread and does not observe
    // later changes.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
      final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
      final int _cursorIndexOfFreeflyNo = CursorUtil.getColumnIndexOrThrow(_cursor, "freefly_no");
      final int _cursorIndexOfBelongToCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "belong_to_customer_id");
      final List<BlackUser> _result = new ArrayList<BlackUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BlackUser _item;
        final String _tmpAvatar;
        if (_cursor.isNull(_cursorIndexOfAvatar)) {
          _tmpAvatar = null;
        } else {
          _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
        }
        final long _tmpCustomerId;
        _tmpCustomerId = _cursor.getLong(_cursorIndexOfCustomerId);
        final String _tmpCustomerName;
        if (_cursor.isNull(_cursorIndexOfCustomerName)) {
          _tmpCustomerName = null;
        } else {
          _tmpCustomerName = _cursor.getString(_cursorIndexOfCustomerName);
        }
        final String _tmpFreeflyNo;
        if (_cursor.isNull(_cursorIndexOfFreeflyNo)) {
          _tmpFreeflyNo = null;
        } else {
          _tmpFreeflyNo = _cursor.getString(_cursorIndexOfFreeflyNo);
        }
        final long _tmpBelongToCustomerId;
        _tmpBelongToCustomerId = _cursor.getLong(_cursorIndexOfBelongToCustomerId);
        _item = new BlackUser(_tmpAvatar,_tmpCustomerId,_tmpCustomerName,_tmpFreeflyNo,_tmpBelongToCustomerId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the pooled statement are released in finally, so an exception while
      // mapping rows leaks neither.
      _statement.release();
    }
  }

  // Empty because every BlackUser column maps directly to a String or long.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
