/*
 * Provides Room data access for the `top_sites` table: saving entities, counting rows, deleting
 * all rows and finding up to three rows by a URL pattern. Every method goes through the one
 * RoomDatabase. Writes run inside its transactions, and reads use pooled RoomSQLiteQuery objects
 * that are released in finally blocks after the cursor is closed. The insertion adapter and the
 * delete statement are built once in the constructor and reused by every call.
 */
package com.caltarex.suggestions.top_sites;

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
public final class TopSiteRepository_Impl implements TopSiteRepository {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter __insertionAdapterOfTopSiteEntity;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TopSiteRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopSiteEntity = new EntityInsertionAdapter<TopSiteEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns the next autoincrement id, while a
        // non-zero id that already exists makes REPLACE overwrite that row. Example: an entity
        // with id 0 gets a fresh id, and one with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `top_sites`(`id`,`url`,`is_adult_site`,`created_at`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TopSiteEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, and findThreeByUrlStartingWithOrderByIdAsc reads any
        // non-zero value back as true.
        _tmp = value.isAdultSite() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getCreatedAt());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM top_sites";
        return _query;
      }
    };
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM top_sites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields one row, so the 0 fallback only covers an empty cursor.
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
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and handed back in finally, so it
    // returns to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this call, endTransaction rolls the delete back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TopSiteEntity> findThreeByUrlStartingWithOrderByIdAsc(String url) {
    // The argument is bound as the LIKE pattern exactly as passed, so a prefix match relies on the
    // caller adding %. Example: "goo%" returns at most the three lowest-id rows whose url begins
    // with goo.
    final String _sql = "SELECT * FROM top_sites WHERE url LIKE ? ORDER BY id ASC LIMIT 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIsAdultSite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_adult_site");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      // Column positions are looked up by name once, before the loop, and the lookup throws if a
      // column is absent.
      final List<TopSiteEntity> _result = new ArrayList<TopSiteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TopSiteEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final boolean _tmpIsAdultSite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAdultSite);
        _tmpIsAdultSite = _tmp != 0;
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item = new TopSiteEntity(_tmpId,_tmpUrl,_tmpIsAdultSite,_tmpCreatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void save(Collection<TopSiteEntity> suggestions) {
    // All entities are inserted in one transaction. If any insert throws, setTransactionSuccessful
    // is skipped and none of the batch is kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopSiteEntity.insert(suggestions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
