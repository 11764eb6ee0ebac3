/*
 * Stores and reads trusted website hosts in the Room table trusted_websites, writing and reading
 * only its host column. save and delete run prepared statements inside an explicit transaction
 * that commits only once setTransactionSuccessful has run; if the statement throws, endTransaction
 * rolls it back. The two reads bind their argument into a pooled RoomSQLiteQuery, turn each cursor
 * row into a TrustedWebsiteEntity and release the cursor and query in finally. The insert adapter
 * and delete statement are built once in the constructor and reused by every call on the calling
 * thread.
 */
package com.caltarex.privacysetttings.repository;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caltarex.privacysetttings.data.TrustedWebsiteEntity;

import java.util.ArrayList;
import java.util.List;

public final class TrustedWebsitesRepository_Impl implements TrustedWebsitesRepository {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfTrustedWebsiteEntity;

  /**
   * Shared so delete reuses one compiled statement; acquire and release must stay paired or the
   * next caller gets a new statement.
   */
  public final SharedSQLiteStatement __deleteStatement;

  public TrustedWebsitesRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row that clashes with a unique constraint on host is replaced
    // rather than rejected, so saving the same host twice leaves one row.
    this.__insertionAdapterOfTrustedWebsiteEntity = new EntityInsertionAdapter<TrustedWebsiteEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `trusted_websites`(`host`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrustedWebsiteEntity value) {
        // A null host is bound as SQL NULL instead of throwing.
        if (value.getHost() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getHost());
        }
      }
    };
    this.__deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trusted_websites WHERE host = ?";
        return _query;
      }
    };
  }

  @Override
  public long save(final TrustedWebsiteEntity trustedWebsiteEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row, or -1 if the insert did not take place.
      final long _result = __insertionAdapterOfTrustedWebsiteEntity.insertAndReturnId(trustedWebsiteEntity);
      // Without this mark, endTransaction in finally rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String host) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound outside the transaction but executed inside it; release in finally
    // hands it back even when execution throws.
    final SupportSQLiteStatement _stmt = __deleteStatement.acquire();
    if (host == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, host);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteStatement.release(_stmt);
    }
  }

  @Override
  public List<TrustedWebsiteEntity> findByHost(final String host) {
    // Equality match, so the list holds zero or one distinct host value, at most two rows; a null
    // host binds NULL, and host = NULL matches nothing, giving an empty list.
    final String _sql = "SELECT * FROM trusted_websites WHERE host = ? ORDER BY host DESC LIMIT 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (host == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, host);
    }
    __db.assertNotSuspendingTransaction();
    // Throws from getColumnIndexOrThrow below if the result has no host column.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      // Sized to the row count so adding items never regrows the list.
      final List<TrustedWebsiteEntity> _result = new ArrayList<TrustedWebsiteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrustedWebsiteEntity _item;
        final String _tmpHost;
        _tmpHost = _cursor.getString(_cursorIndexOfHost);
        _item = new TrustedWebsiteEntity(_tmpHost);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrustedWebsiteEntity> findTop30WithOffset(final int offset) {
    // Pages through all hosts in descending order, 30 at a time: offset 0 gives rows 1 to 30,
    // offset 60 gives rows 61 to 90, and an offset past the end gives an empty list.
    final String _sql = "SELECT * FROM trusted_websites ORDER BY host DESC LIMIT 30 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final List<TrustedWebsiteEntity> _result = new ArrayList<TrustedWebsiteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrustedWebsiteEntity _item;
        final String _tmpHost;
        _tmpHost = _cursor.getString(_cursorIndexOfHost);
        _item = new TrustedWebsiteEntity(_tmpHost);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
