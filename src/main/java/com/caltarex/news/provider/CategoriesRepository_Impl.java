/*
 * Room-style implementation of CategoriesRepository over the news_categories table. Writes (save,
 * deleteAll, updateEnabledById) run on the caller's thread inside a transaction, so a failure
 * before setTransactionSuccessful rolls the whole write back. Reads either run at once
 * (getCategoryAtPosition) or are wrapped in an RxJava Single that queries only when subscribed.
 * Booleans are stored as 1 or 0, and rows are mapped back to CategoryEntity by column name.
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

import com.caltarex.news.data.CategoryEntity;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class CategoriesRepository_Impl implements CategoriesRepository {
  public final RoomDatabase database;

  /**
   * INSERT OR REPLACE means that saving an entity whose id already exists overwrites that row
   * rather than failing.
   */
  public final EntityInsertionAdapter<CategoryEntity> insertAdapter;

  /**
   * Shared statements are compiled once and reused, so each caller must acquire and release them,
   * as deleteAll and updateEnabledById do in their finally blocks.
   */
  public final SharedSQLiteStatement deleteAllStatement;

  public final SharedSQLiteStatement updateEnabledStatement;

  public CategoriesRepository_Impl(RoomDatabase __db) {
    this.database = __db;
    this.insertAdapter = new EntityInsertionAdapter<CategoryEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `news_categories`(`id`,`title`,`enabled`,`position`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, CategoryEntity entity) {
        // Parameter indexes 1 to 4 follow the column order written in createQuery.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        final int _tmp;
        // enabled is stored as 1 or 0; getEnabledCategories matches on exactly 1.
        _tmp = entity.isEnabled() ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.getPosition());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM news_categories";
        return _query;
      }
    };
    this.updateEnabledStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE news_categories SET enabled = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void save(CategoryEntity entity) {
    // Throws if this blocking call is made inside a suspending Room transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(entity);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * All entities go in one transaction. If any insert throws, setTransactionSuccessful is skipped
   * and endTransaction rolls back the entities already inserted.
   */
  @Override
  public void save(Iterable<CategoryEntity> entities) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(entities);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is released after endTransaction, in the finally block, so it goes back for
    // reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public int updateEnabledById(String id, boolean enabled) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateEnabledStatement.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = enabled ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      updateEnabledStatement.release(_stmt);
    }
  }

  @Override
  public Single<List<CategoryEntity>> getCategories() {
    // Sorted by position ascending; rows with equal positions come back in no fixed order.
    final String _sql = "SELECT * FROM news_categories ORDER BY position";
    // The query object is acquired now but released only in the callable's finalize, when the
    // garbage collector reclaims the callable.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // fromCallable defers the query until subscription and repeats it for each subscriber, on
    // whatever scheduler the caller chooses.
    return Single.fromCallable(new Callable<List<CategoryEntity>>() {
      @Override
      public List<CategoryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          // getCount pre-sizes the list, and an empty table yields an empty list rather than an
          // error.
          final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategoryEntity _item;
            final String _tmpId;
            // Values are read through indexes resolved by name above, so SELECT * still maps
            // correctly if the table's column order differs from the entity's.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            // Any non-zero stored value reads back as true.
            _tmpEnabled = _tmp != 0;
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item = new CategoryEntity(_tmpId,_tmpTitle,_tmpEnabled,_tmpPosition);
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

  @Override
  public CategoryEntity getCategoryAtPosition(int position) {
    final String _sql = "SELECT * FROM news_categories WHERE position =? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, position);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final CategoryEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final boolean _tmpEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        _tmpEnabled = _tmp != 0;
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _result = new CategoryEntity(_tmpId,_tmpTitle,_tmpEnabled,_tmpPosition);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Unlike the Single-based reads, the query object is released right here, because the result
      // is produced within this call.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<CategoryEntity>> getEnabledCategories() {
    // Same mapping and release scheme as getCategories, limited to rows stored with enabled equal
    // to 1; no match gives an empty list.
    final String _sql = "SELECT * FROM news_categories WHERE enabled = 1 ORDER BY position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<CategoryEntity>>() {
      @Override
      public List<CategoryEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final List<CategoryEntity> _result = new ArrayList<CategoryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CategoryEntity _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final boolean _tmpEnabled;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfEnabled);
            _tmpEnabled = _tmp != 0;
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item = new CategoryEntity(_tmpId,_tmpTitle,_tmpEnabled,_tmpPosition);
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
