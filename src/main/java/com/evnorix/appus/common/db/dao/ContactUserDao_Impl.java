/*
 * Reads and writes contact_user rows as ContactUser. Inserts and updates bind positions 1 to 9
 * through bindContactUser, and each runs in its own transaction. Every read and deleteAll is
 * limited to one belong_to_customer_id, and deleteAll reuses a shared compiled statement. Both
 * list queries go through createListFlowable, whose Flowable rereads the table after each change
 * and sorts the rows by first_letter.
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

import com.evnorix.appus.common.db.entity.ContactUser;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the contact_user table, keyed by customer_id and belong_to_customer_id;
 * lists are ordered by first_letter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactUserDao_Impl implements ContactUserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContactUser> __insertionAdapterOfContactUser;

  private final EntityDeletionOrUpdateAdapter<ContactUser> __updateAdapterOfContactUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ContactUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContactUser = new EntityInsertionAdapter<ContactUser>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a duplicate customer_id and belong_to_customer_id into a replacement of
        // the stored row, so the same list can be inserted again without a conflict error.
        return "INSERT OR REPLACE INTO `contact_user` (`address`,`avatar`,`company_name`,`customer_id`,`customer_name`,`first_letter`,`freefly_no`,`bookmark`,`belong_to_customer_id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactUser value) {
        bindContactUser(stmt, value);
      }
    };
    this.__updateAdapterOfContactUser = new EntityDeletionOrUpdateAdapter<ContactUser>(__db) {
      @Override
      public String createQuery() {
        // The WHERE key is taken from the entity itself, so this rewrites only the row with that
        // key, and customer_id cannot be changed through an update.
        return "UPDATE OR REPLACE `contact_user` SET `address` = ?,`avatar` = ?,`company_name` = ?,`customer_id` = ?,`customer_name` = ?,`first_letter` = ?,`freefly_no` = ?,`bookmark` = ?,`belong_to_customer_id` = ? WHERE `customer_id` = ? AND `belong_to_customer_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactUser value) {
        bindContactUser(stmt, value);
        // Positions 10 and 11 repeat customer_id and belong_to_customer_id, bound at 4 and 9, for
        // the WHERE clause.
        stmt.bindLong(10, value.getCustomerId());
        stmt.bindLong(11, value.getBelongToCustomerId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM contact_user WHERE belong_to_customer_id = ?";
      }
    };
  }

  // Positions 1 to 9 follow the column list of the insert and update queries.
  private static void bindContactUser(SupportSQLiteStatement stmt, ContactUser value) {
    bindText(stmt, 1, value.getAddress());
    bindText(stmt, 2, value.getAvatar());
    bindText(stmt, 3, value.getCompanyName());
    // The key columns are bound with bindLong, so they are never bound as NULL.
    stmt.bindLong(4, value.getCustomerId());
    bindText(stmt, 5, value.getCustomerName());
    bindText(stmt, 6, value.getFirstLetter());
    bindText(stmt, 7, value.getFreeflyNo());
    bindText(stmt, 8, value.getBookmark());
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
  public void insertContactUsers(final ArrayList<ContactUser> users) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each contact is bound and executed in turn inside the transaction, so a failure partway
      // through rolls back the ones already written.
      __insertionAdapterOfContactUser.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateContactUsers(final ArrayList<ContactUser> users) {
    __db.assertNotSuspendingTransaction();
    int _result = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, and a contact with no stored row adds 0. For two
      // contacts of which one is new, the result is 1.
      _result += __updateAdapterOfContactUser.handleMultiple(users);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final long belongToCustomerId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls, and the release in finally returns it after
    // either commit or rollback.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    _stmt.bindLong(1, belongToCustomerId);
    __db.beginTransaction();
    try {
      // Deletes only the rows of the given owner; rows with other belong_to_customer_id values
      // stay. The deleted row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public Flowable<List<ContactUser>> loadAllContactUsers(final long belongToCustomerId) {
    // first_letter sorts as text, and rows with a NULL first_letter come first because SQLite
    // orders NULL before any value.
    final String _sql = "SELECT * FROM contact_user WHERE belong_to_customer_id = ? ORDER BY first_letter";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, belongToCustomerId);
    return createListFlowable(_statement);
  }

  @Override
  public Flowable<List<ContactUser>> searchContactUsers(final String keyword,
      final long belongToCustomerId) {
    // The keyword is used as the whole LIKE pattern, so callers add wildcards themselves. For
    // example, "%li%" matches a customer_name of "Alice", while "li" matches only a name or number
    // equal to "li", ignoring ASCII case.
    final String _sql = "SELECT * FROM contact_user WHERE (customer_name LIKE ? OR freefly_no LIKE ?) AND belong_to_customer_id = ? ORDER BY first_letter";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // The keyword fills both LIKE placeholders.
    if (keyword == null) {
      // A null keyword makes both LIKE tests NULL, so the search returns an empty list.
      _statement.bindNull(1);
      _statement.bindNull(2);
    } else {
      _statement.bindString(1, keyword);
      _statement.bindString(2, keyword);
    }
    _statement.bindLong(3, belongToCustomerId);
    return createListFlowable(_statement);
  }

  // Re-runs the query after every change to contact_user; the query is released with the callable.
  private Flowable<List<ContactUser>> createListFlowable(final RoomSQLiteQuery _statement) {
    return RxRoom.createFlowable(__db, false, new String[]{"contact_user"}, new Callable<List<ContactUser>>() {
      @Override
      public List<ContactUser> call() throws Exception {
        // A cursor is opened on each run and closed in finally, so an exception while mapping rows
        // does not leave it open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, which keeps SELECT * independent of column order; a
          // missing column throws.
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
          final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "company_name");
          final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_id");
          final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
          final int _cursorIndexOfFirstLetter = CursorUtil.getColumnIndexOrThrow(_cursor, "first_letter");
          final int _cursorIndexOfFreeflyNo = CursorUtil.getColumnIndexOrThrow(_cursor, "freefly_no");
          final int _cursorIndexOfBookmark = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmark");
          final int _cursorIndexOfBelongToCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "belong_to_customer_id");
          final List<ContactUser> _result = new ArrayList<ContactUser>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Only customer_id and belong_to_customer_id are read without null checks, because
            // they are the NOT NULL key columns; every text column maps NULL to null.
            final ContactUser _item = new ContactUser(
                _cursor.isNull(_cursorIndexOfAddress) ? null : _cursor.getString(_cursorIndexOfAddress),
                _cursor.isNull(_cursorIndexOfAvatar) ? null : _cursor.getString(_cursorIndexOfAvatar),
                _cursor.isNull(_cursorIndexOfCompanyName) ? null : _cursor.getString(_cursorIndexOfCompanyName),
                _cursor.getLong(_cursorIndexOfCustomerId),
                _cursor.isNull(_cursorIndexOfCustomerName) ? null : _cursor.getString(_cursorIndexOfCustomerName),
                _cursor.isNull(_cursorIndexOfFirstLetter) ? null : _cursor.getString(_cursorIndexOfFirstLetter),
                _cursor.isNull(_cursorIndexOfFreeflyNo) ? null : _cursor.getString(_cursorIndexOfFreeflyNo),
                _cursor.isNull(_cursorIndexOfBookmark) ? null : _cursor.getString(_cursorIndexOfBookmark),
                _cursor.getLong(_cursorIndexOfBelongToCustomerId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, since every field is INTEGER or TEXT.
    return Collections.emptyList();
  }
}
