/*
 * Room implementation of HistoryRepository over the histories table. Each write borrows its own
 * prepared statement, binds the arguments and runs inside a transaction that commits only if
 * execution returns normally. Each read binds a pooled RoomSQLiteQuery, maps every cursor row to a
 * HistoryEntity by column name, and closes the cursor and releases the query in finally. A repeat
 * visit updates an existing row, hiding is a soft delete through is_hided, and the list queries
 * collapse duplicate urls or hosts with GROUP BY.
 */
package com.caltarex.history;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for `histories`. Every call asserts it is not inside a suspending transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryRepository_Impl implements HistoryRepository {
  public final RoomDatabase __db;

  // Supplies the INSERT text and binds one entity's fields to it; only insert uses it.
  public final EntityInsertionAdapter __insertionAdapterOfHistoryEntity;

  // Each SharedSQLiteStatement lets a compiled statement be reused between calls. Every acquire
  // below is paired with a release in a finally block.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public final SharedSQLiteStatement __preparedStmtOfMarkAsRemoved;

  public final SharedSQLiteStatement __preparedStmtOfUpdateVisitCount;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByCreatedatBetween;

  public final SharedSQLiteStatement __preparedStmtOfMarkAsPlacedToFavorites;

  public HistoryRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHistoryEntity = new EntityInsertionAdapter<HistoryEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns a new id.
        return "INSERT OR ABORT INTO `histories`(`title`,`url`,`host_name`,`visit_count`,`is_hided`,`created_at`,`id`) VALUES (?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryEntity value) {
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getHostName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHostName());
        }
        stmt.bindLong(4, value.getVisitCount());
        final int _tmp;
        // is_hided is stored as 1 or 0, and the reads turn any nonzero value back into true.
        _tmp = value.isHided() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.getCreatedAt());
        // A nonzero id is inserted as given, and INSERT OR ABORT makes the insert fail on a
        // constraint conflict.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM histories WHERE id = ?";
        return _query;
      }
    };
    // Clears every row, hidden or not.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM histories";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsRemoved = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE histories SET is_hided = 1 WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateVisitCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // created_at moves to the bound time, so the revisited row sorts as newest in every
        // created_at ordering below.
        final String _query = "UPDATE histories SET visit_count = visit_count + 1, created_at = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByCreatedatBetween = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM histories WHERE created_at BETWEEN ? AND ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAsPlacedToFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // LIKE lets % and _ in the url act as wildcards, and SQLite matches ASCII letters without
        // regard to case, so more than one row may be reset.
        final String _query = "UPDATE histories SET is_hided = 0, visit_count = 0 WHERE url LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final HistoryEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfHistoryEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // Arguments are bound before the transaction begins. The statement is released in finally,
    // after endTransaction, even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  public void markAsRemoved(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsRemoved.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsRemoved.release(_stmt);
    }
  }

  @Override
  public void updateVisitCount(final long createdAt, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVisitCount.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, createdAt);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateVisitCount.release(_stmt);
    }
  }

  @Override
  public void deleteByCreatedatBetween(final long end, final long start) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCreatedatBetween.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, end);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, start);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByCreatedatBetween.release(_stmt);
    }
  }

  @Override
  public void markAsPlacedToFavorites(final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsPlacedToFavorites.acquire();
    int _argIndex = 1;
    // A null url binds NULL, and LIKE NULL is never true, so no row changes.
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkAsPlacedToFavorites.release(_stmt);
    }
  }

  @Override
  public List<HistoryEntity> selectByUrl(final String url) {
    final String _sql = "SELECT * FROM histories WHERE url LIKE ?";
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
      // Column indexes are resolved by name once per query. A missing column throws instead of
      // reading the wrong index.
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
      final int _cursorIndexOfVisitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visit_count");
      final int _cursorIndexOfIsHided = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hided");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Presized to the cursor's row count.
      final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpHostName;
        _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
        final int _tmpVisitCount;
        _tmpVisitCount = _cursor.getInt(_cursorIndexOfVisitCount);
        final boolean _tmpIsHided;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHided);
        _tmpIsHided = _tmp != 0;
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new HistoryEntity(_tmpTitle,_tmpUrl,_tmpHostName,_tmpVisitCount,_tmpIsHided,_tmpCreatedAt,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryEntity> findAllOrderByCreatedAt(final int offset) {
    // Pages of 30: offset 0 gives the newest 30 urls and offset 30 the next 30. GROUP BY url keeps
    // one row per url, and with SELECT * SQLite takes the other columns from one row of each
    // group.
    final String _sql = "SELECT * FROM histories GROUP BY url ORDER BY created_at DESC LIMIT 30 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
      final int _cursorIndexOfVisitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visit_count");
      final int _cursorIndexOfIsHided = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hided");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpHostName;
        _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
        final int _tmpVisitCount;
        _tmpVisitCount = _cursor.getInt(_cursorIndexOfVisitCount);
        final boolean _tmpIsHided;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHided);
        _tmpIsHided = _tmp != 0;
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new HistoryEntity(_tmpTitle,_tmpUrl,_tmpHostName,_tmpVisitCount,_tmpIsHided,_tmpCreatedAt,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryEntity> findByTitleOrUrl(final String title, final String url, final int limit) {
    // title and url are bound exactly as given, so any % wildcards must come from the caller.
    // SQLite treats a negative limit as no limit.
    final String _sql = "SELECT * FROM histories WHERE title LIKE ? OR url LIKE ? GROUP BY url ORDER BY created_at DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
      final int _cursorIndexOfVisitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visit_count");
      final int _cursorIndexOfIsHided = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hided");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpHostName;
        _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
        final int _tmpVisitCount;
        _tmpVisitCount = _cursor.getInt(_cursorIndexOfVisitCount);
        final boolean _tmpIsHided;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHided);
        _tmpIsHided = _tmp != 0;
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new HistoryEntity(_tmpTitle,_tmpUrl,_tmpHostName,_tmpVisitCount,_tmpIsHided,_tmpCreatedAt,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<HistoryEntity> frequentlyVisited(final long start, final long end, final List<String> exceptionHosts) {
    // The SQL is built on each call because the IN list needs one placeholder per excluded host.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only unhidden rows visited more than once, with created_at inside the inclusive window,
    // qualify.
    _stringBuilder.append("SELECT * FROM histories WHERE is_hided = 0 AND visit_count > 1 AND created_at BETWEEN ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND replace(replace(replace(host_name, 'www.', ''), 'http://', ''), 'https://', '') NOT IN (");
    final int _inputSize = exceptionHosts.size();
    // An empty list yields NOT IN (), which SQLite accepts and which excludes nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Returns one row per host, ordered by most visits, with newer rows first on ties, and at most
    // 25 rows.
    _stringBuilder.append(") GROUP BY host_name ORDER BY visit_count DESC, created_at DESC LIMIT 25");
    final String _sql = _stringBuilder.toString();
    // For example, three excluded hosts give 5 arguments: start and end at positions 1 and 2, and
    // the hosts at 3 to 5.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // start binds the lower BETWEEN bound and end the upper, so start must not exceed end for any
    // row to match.
    _statement.bindLong(_argIndex, start);
    _argIndex = 2;
    _statement.bindLong(_argIndex, end);
    _argIndex = 3;
    for (String _item : exceptionHosts) {
      // A null host binds NULL. Once the list holds a NULL, NOT IN is never true for any row, so
      // the query returns nothing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "host_name");
      final int _cursorIndexOfVisitCount = CursorUtil.getColumnIndexOrThrow(_cursor, "visit_count");
      final int _cursorIndexOfIsHided = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hided");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<HistoryEntity> _result = new ArrayList<HistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryEntity _item_1;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpHostName;
        _tmpHostName = _cursor.getString(_cursorIndexOfHostName);
        final int _tmpVisitCount;
        _tmpVisitCount = _cursor.getInt(_cursorIndexOfVisitCount);
        final boolean _tmpIsHided;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHided);
        _tmpIsHided = _tmp != 0;
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item_1 = new HistoryEntity(_tmpTitle,_tmpUrl,_tmpHostName,_tmpVisitCount,_tmpIsHided,_tmpCreatedAt,_tmpId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
