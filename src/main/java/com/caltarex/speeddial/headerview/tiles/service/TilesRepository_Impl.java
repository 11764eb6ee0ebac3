/*
 * Room DAO implementation that stores TileEntity rows in the `tiles` table and reads them back.
 * Each write (save, delete, deleteAll) runs in its own transaction, which is marked successful
 * only after the statement completes, so an exception leaves endTransaction to roll it back. The
 * delete statements are compiled once per SharedSQLiteStatement and reused through acquire and
 * release. Inserts go through an EntityInsertionAdapter that binds the five entity fields, and
 * findTop3ByOrderById maps cursor rows back to entities by column name.
 */
package com.caltarex.speeddial.headerview.tiles.service;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.caltarex.speeddial.headerview.tiles.models.TileEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TilesRepository_Impl implements TilesRepository {
  public final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so saving an entity whose id already exists replaces that row instead
  // of failing on the primary key.
  public final EntityInsertionAdapter __insertionAdapterOfTileEntity;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TilesRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTileEntity = new EntityInsertionAdapter<TileEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tiles`(`id`,`url`,`type`,`img`,`is_modal`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TileEntity value) {
        // Parameters are 1-based and follow the column order in createQuery; null strings below
        // are bound as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUrl());
        }
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        if (value.getImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImg());
        }
        final int _tmp;
        // Stored as 1 or 0 to fit the INTEGER `is_modal` column; findTop3ByOrderById reads any
        // nonzero value back as true.
        _tmp = value.isModal() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tiles WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tiles";
        return _query;
      }
    };
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, which must be released in the finally block
    // so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // An id with no matching row changes nothing and does not throw; the affected-row count is
      // discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs even when execution throws, so the shared statement is never left held.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in one statement, with the count discarded; an empty table is not an
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TileEntity> findTop3ByOrderById() {
    // Returns at most three tiles, those with the smallest ids; fewer rows give a shorter list,
    // and an empty table gives an empty list.
    final String _sql = "SELECT * FROM tiles ORDER BY id ASC LIMIT 3";
    // Takes zero bound arguments; the pooled query object goes back to the pool in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indices are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
      final int _cursorIndexOfIsModal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_modal");
      final List<TileEntity> _result = new ArrayList<TileEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TileEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpImg;
        _tmpImg = _cursor.getString(_cursorIndexOfImg);
        final boolean _tmpIsModal;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsModal);
        _tmpIsModal = _tmp != 0;
        _item = new TileEntity(_tmpId,_tmpUrl,_tmpType,_tmpImg,_tmpIsModal);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void save(final TileEntity model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTileEntity.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final Collection<TileEntity> models) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole collection is inserted inside one transaction, so a failure partway rolls back
      // the rows of the batch already written.
      __insertionAdapterOfTileEntity.insert(models);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
