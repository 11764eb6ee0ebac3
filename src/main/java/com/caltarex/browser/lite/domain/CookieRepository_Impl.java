/*
 * Implements the cookie DAO on top of a RoomDatabase. An insertion adapter built once writes
 * CookieEntity rows. Two shared statements delete either one mode's rows or all rows. getCookies
 * maps rows back into new CookieEntity objects through setters. Booleans are stored as 1 or 0 and
 * read back as true for any nonzero value. Each write runs in its own transaction and commits only
 * if the statement completes; the read runs without one.
 */
package com.caltarex.browser.lite.domain;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caltarex.browser.lite.bromium.implementations.cookie.CookieEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for `cookies`. Every call asserts it is not inside a suspending transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CookieRepository_Impl implements CookieRepository {
  public final RoomDatabase __db;

  // Compiled once in the constructor and reused on every insertAll call. It binds each entity in
  // turn into the same INSERT.
  public final EntityInsertionAdapter __insertionAdapterOfCookieEntity;

  // acquire hands out the compiled statement, and release returns it so it can be used again.
  // Every acquire here is paired with a release in a finally block.
  public final SharedSQLiteStatement __preparedStmtOfDeleteByPrivacy;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CookieRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCookieEntity = new EntityInsertionAdapter<CookieEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns a new id. With OR REPLACE, a
        // row with the same (name, is_private) is replaced.
        return "INSERT OR REPLACE INTO `cookies`(`id`,`name`,`value`,`is_private`) VALUES (nullif(?, 0),?,?,?)";
      }

      // Parameter indexes follow the column list of the INSERT: 1 is id, 2 is name, 3 is value and
      // 4 is is_private. Changing the column list means changing these indexes to match.
      @Override
      public void bind(SupportSQLiteStatement stmt, CookieEntity value) {
        stmt.bindLong(1, value.getId());
        // bindString is never given null; a null name or value is bound as SQL NULL instead.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getValue() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getValue());
        }
        final int _tmp;
        // Stored as 1 or 0; getCookies turns any nonzero value back into true.
        _tmp = value.isPrivate() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfDeleteByPrivacy = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cookies WHERE is_private = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cookies";
        return _query;
      }
    };
  }

  @Override
  public List<CookieEntity> getCookies(final boolean isPrivate) {
    final String _sql = "SELECT * FROM cookies WHERE is_private = ?";
    // Takes a pooled query with one argument slot. The release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isPrivate ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first. It stays open on the database until
    // it is closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_private");
      // Sized from the row count. When no row matches, the result is an empty list, not null.
      final List<CookieEntity> _result = new ArrayList<CookieEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CookieEntity _item;
        _item = new CookieEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.setValue(_tmpValue);
        final boolean _tmpIsPrivate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_1 != 0;
        _item.setPrivate(_tmpIsPrivate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(final List<CookieEntity> cookies) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction. If any row throws, setTransactionSuccessful is never
    // reached and endTransaction rolls back every row of the call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCookieEntity.insert(cookies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPrivacy(final boolean isPrivate) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPrivacy.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isPrivate ? 1 : 0;
    // The mode is bound before the transaction opens. The statement is released only after
    // endTransaction, so the next delete can reuse it.
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByPrivacy.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // No argument to bind: rows of both modes are removed in one statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
