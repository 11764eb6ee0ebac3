/*
 * Stores and reads rows of the speed_dial_news table through Room for NewsRepository. The
 * constructor builds one insert adapter and two shared delete statements over the given database.
 * Each write method runs its statement in a transaction that commits only if the statement
 * finishes without throwing. The two read methods bind their arguments at call time but defer the
 * query to an RxJava Single, so the SQL runs on subscription and maps up to 20 rows, in id order,
 * to NewsEntity objects.
 */
package com.caltarex.news.provider;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caltarex.news.data.NewsEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NewsRepository_Impl implements NewsRepository {
  // All statements and transactions go through this database; the Single callables read it when
  // they run, not when they are built.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<NewsEntity> __insertionAdapterOfNewsEntity;

  // Compiled once and reused by deleteAllForCategory; acquire and release bracket each use so the
  // statement is free for the next call.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAllForCategory;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public NewsRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNewsEntity = new EntityInsertionAdapter<NewsEntity>(__db) {
      @Override
      public String createQuery() {
        // Columns and placeholders match bind indexes 1 to 9 below. nullif turns an id of 0 into
        // NULL, so an entity built with id 0 is inserted without an explicit key; for an integer
        // primary key, SQLite then assigns one. OR ABORT makes a key clash throw instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `speed_dial_news`(`plain_title`,`url`,`img`,`img_big`,`source`,`date`,`title`,`category_id`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NewsEntity value) {
        // Each nullable string column binds NULL explicitly when its getter returns null; date and
        // id are bound as longs with no null check.
        if (value.getPlainTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPlainTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getImg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImg());
        }
        if (value.getImgBig() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImgBig());
        }
        if (value.getSource() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSource());
        }
        stmt.bindLong(6, value.getDate());
        if (value.getTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTitle());
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCategoryId());
        }
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllForCategory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM speed_dial_news WHERE category_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM speed_dial_news";
        return _query;
      }
    };
  }

  // Inserts the entities in one transaction. If any insert throws, for example on a key clash
  // under OR ABORT, setTransactionSuccessful is skipped and endTransaction rolls back the whole
  // batch, so either all rows land or none do.
  @Override
  public void save(Iterable<NewsEntity> news) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNewsEntity.insert(news);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllForCategory(String categoryId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForCategory.acquire();
    // A null category binds NULL, and because category_id = NULL is never true in SQL, the delete
    // then removes no rows.
    if (categoryId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, categoryId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when the delete throws, so the shared statement
      // can be acquired again.
      __preparedStmtOfDeleteAllForCategory.release(_stmt);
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

  // Returns a category's first page: the 20 rows with the lowest ids. A null category matches
  // nothing and gives an empty list.
  @Override
  public Single<List<NewsEntity>> findTop20ByOrderById(String categoryId) {
    final String _sql = "SELECT * FROM speed_dial_news WHERE category_id = ? ORDER BY id LIMIT 20";
    // Pooled query with one argument slot; the value is bound now, so it is fixed before anyone
    // subscribes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    // fromCallable runs the query on each subscription, on the caller's scheduler, so subscribing
    // to the same Single again reads fresh rows.
    return Single.fromCallable(new Callable<List<NewsEntity>>() {
      @Override
      public List<NewsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Looking up columns by name makes the mapping independent of column order in SELECT *;
          // a missing column throws instead of filling the wrong field.
          final int _cursorIndexOfPlainTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "plain_title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
          final int _cursorIndexOfImgBig = CursorUtil.getColumnIndexOrThrow(_cursor, "img_big");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          // Sized to the cursor's row count, which the LIMIT caps at 20.
          final List<NewsEntity> _result = new ArrayList<NewsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NewsEntity _item;
            final String _tmpPlainTitle;
            _tmpPlainTitle = _cursor.getString(_cursorIndexOfPlainTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            final String _tmpImgBig;
            _tmpImgBig = _cursor.getString(_cursorIndexOfImgBig);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new NewsEntity(_tmpPlainTitle,_tmpUrl,_tmpImg,_tmpImgBig,_tmpSource,_tmpDate,_tmpTitle,_tmpCategoryId,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed even if mapping throws, so the cursor is not left open.
          _cursor.close();
        }
      }

      // The pooled query is handed back only when this callable is finalized, because any later
      // subscription still needs it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Fetches the next page after lastId, the largest id of the previous page. Example: a first page
  // with ids 3 to 41 gives lastId 41, and this call then returns up to 20 rows with ids above 41
  // in ascending order. An empty list means there are no more rows.
  @Override
  public Single<List<NewsEntity>> findTop20ByIdGreaterThanOrderById(long lastId,
      String categoryId) {
    final String _sql = "SELECT * FROM speed_dial_news WHERE id > ? AND category_id = ? ORDER BY id LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, lastId);
    _argIndex = 2;
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    return Single.fromCallable(new Callable<List<NewsEntity>>() {
      @Override
      public List<NewsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfPlainTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "plain_title");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
          final int _cursorIndexOfImgBig = CursorUtil.getColumnIndexOrThrow(_cursor, "img_big");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<NewsEntity> _result = new ArrayList<NewsEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NewsEntity _item;
            final String _tmpPlainTitle;
            _tmpPlainTitle = _cursor.getString(_cursorIndexOfPlainTitle);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final String _tmpImg;
            _tmpImg = _cursor.getString(_cursorIndexOfImg);
            final String _tmpImgBig;
            _tmpImgBig = _cursor.getString(_cursorIndexOfImgBig);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item = new NewsEntity(_tmpPlainTitle,_tmpUrl,_tmpImg,_tmpImgBig,_tmpSource,_tmpDate,_tmpTitle,_tmpCategoryId,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
