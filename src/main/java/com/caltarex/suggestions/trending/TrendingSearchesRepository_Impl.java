/*
 * Provides Room data access for the `trending_searches` table: saving query entities, listing them
 * all, counting and clearing. Every method goes through the one RoomDatabase. Writes run inside
 * its transactions, and reads use pooled RoomSQLiteQuery objects released after the cursor closes.
 * The insertion adapter and the delete statement are built once in the constructor and shared by
 * all calls.
 */
package com.caltarex.suggestions.trending;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrendingSearchesRepository_Impl implements TrendingSearchesRepository {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfTrendingSearchEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TrendingSearchesRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrendingSearchEntity = new EntityInsertionAdapter<TrendingSearchEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a new autoincrement id. With OR
        // ABORT, a non-zero id that already exists fails with a constraint error instead of
        // overwriting the row.
        return "INSERT OR ABORT INTO `trending_searches`(`id`,`trendingQuery`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrendingSearchEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getTrendingQuery() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTrendingQuery());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trending_searches";
        return _query;
      }
    };
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared delete statement is acquired before the transaction and released in finally, so
    // it is returned even if the delete throws.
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

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM trending_searches";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields one row, so 0 is only the fallback for an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrendingSearchEntity> getTrendingSearches() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
    final String _sql = "SELECT * FROM trending_searches";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop, and the lookup throws if
      // either column is absent.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTrendingQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "trendingQuery");
      final List<TrendingSearchEntity> _result = new ArrayList<TrendingSearchEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrendingSearchEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTrendingQuery;
        _tmpTrendingQuery = _cursor.getString(_cursorIndexOfTrendingQuery);
        _item = new TrendingSearchEntity(_tmpId,_tmpTrendingQuery);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void save(Collection<TrendingSearchEntity> suggestions) {
    // The whole batch is one transaction. An aborted insert throws past setTransactionSuccessful,
    // so endTransaction rolls back every row from that call.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrendingSearchEntity.insert(suggestions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
