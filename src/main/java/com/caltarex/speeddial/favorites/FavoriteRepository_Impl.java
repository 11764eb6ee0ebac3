/*
 * Maps FavoriteEntity objects to rows of the speed_dial table through Room. Writes run inside a
 * transaction on the shared RoomDatabase, and setTransactionSuccessful is called only after the
 * statement returns, so a thrown exception rolls the change back. Reusable update and delete
 * statements are acquired from SharedSQLiteStatement fields and released after endTransaction.
 * Queries acquire a RoomSQLiteQuery, read the cursor by column name into new entities, and release
 * both in finally. Each public method first asserts that it is not running inside a suspending
 * transaction.
 */
package com.caltarex.speeddial.favorites;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteRepository_Impl implements FavoriteRepository {
  /**
   * Every adapter and statement below is bound to this same instance, as are the transactions.
   */
  public final RoomDatabase database;

  /**
   * Writes one row per entity with INSERT OR REPLACE. A row that conflicts on id, or on url where
   * the migration's unique index exists, is replaced rather than rejected.
   */
  public final EntityInsertionAdapter<FavoriteEntity> insertionAdapter;

  /**
   * Reused UPDATE of one row's placement_index. acquire and release must pair around each use.
   */
  public final SharedSQLiteStatement updatePositionStatement;

  /**
   * Reused by delete under the same acquire and release pairing.
   */
  public final SharedSQLiteStatement deleteStatement;

  public FavoriteRepository_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<FavoriteEntity>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new AUTOINCREMENT id. For
        // example, an entity with id 0 is inserted fresh, while one with id 12 replaces row 12.
        return "INSERT OR REPLACE INTO `speed_dial`(`id`,`icon_url`,`icon_url_remote`,`url`,`title`,`advertise_key`,`placement_index`,`is_advertise`,`is_folder`,`is_deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteEntity value) {
        // Placeholder numbers must follow the column list in createQuery: 1 is id and 10 is
        // is_deleted.
        stmt.bindLong(1, value.getId());
        // Nullable strings bind SQL NULL explicitly instead of a value.
        if (value.getIconUrl() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIconUrl());
        }
        if (value.getRemoteIconUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRemoteIconUrl());
        }
        if (value.url == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.url);
        }
        if (value.title == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.title);
        }
        if (value.getAdvertiseKey() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAdvertiseKey());
        }
        // The position goes into placement_index, the column that both ordering queries sort on.
        stmt.bindLong(7, value.getPosition());
        final int _tmp;
        // Booleans are stored as 1 or 0. The readers map any non-zero value back to true.
        _tmp = value.isAdvertise() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isFolder() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isDeleted() ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
      }
    };
    // Parameter 1 is the new placement_index and parameter 2 is the row id, both bound on each
    // call.
    this.updatePositionStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE speed_dial SET placement_index = ? WHERE id = ?";
        return _query;
      }
    };
    // Deletes by id outright, unlike the is_deleted flag that findByIsdeletedFalseOrderByPosition
    // filters on.
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM speed_dial WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long save(final FavoriteEntity favoriteEntity) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Returns the rowid of the written row, which equals id for this INTEGER PRIMARY KEY table.
      // With id 0, that is the newly assigned id.
      long _result = this.insertionAdapter.insertAndReturnId(favoriteEntity);
      // Marked successful only after the insert returns. If the insert throws, endTransaction
      // rolls it back.
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void save(final Iterable<FavoriteEntity> entry) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(entry);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void updatePositions(final int placementIndex, final long favoriteId) {
    this.database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so a failing update still hands it back for reuse.
    final SupportSQLiteStatement _stmt = this.updatePositionStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, placementIndex);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, favoriteId);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.updatePositionStatement.release(_stmt);
    }
  }

  @Override
  public void delete(final long id) {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteStatement.release(_stmt);
    }
  }

  @Override
  public List<FavoriteEntity> findByIsdeletedFalseOrderByPosition() {
    // Soft-deleted rows are skipped, and ascending placement_index puts the first slot first. The
    // query leaves the order of equal indexes unspecified.
    final String _sql = "SELECT * FROM speed_dial WHERE is_deleted = 0 ORDER BY placement_index ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws instead.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfRemoteIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url_remote");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAdvertiseKey = CursorUtil.getColumnIndexOrThrow(_cursor, "advertise_key");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfAdvertise = CursorUtil.getColumnIndexOrThrow(_cursor, "is_advertise");
      final int _cursorIndexOfIsfolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfIsdeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      // Sized to the row count, so the list never needs to grow while rows are added.
      final List<FavoriteEntity> _result = new ArrayList<FavoriteEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavoriteEntity _item;
        // A new entity is made per row and filled through setters and the public url and title
        // fields.
        _item = new FavoriteEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _item.setIconUrl(_tmpIconUrl);
        final String _tmpRemoteIconUrl;
        _tmpRemoteIconUrl = _cursor.getString(_cursorIndexOfRemoteIconUrl);
        _item.setRemoteIconUrl(_tmpRemoteIconUrl);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _item.url = _tmpUrl;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.title = _tmpTitle;
        final String _tmpAdvertiseKey;
        _tmpAdvertiseKey = _cursor.getString(_cursorIndexOfAdvertiseKey);
        _item.setAdvertiseKey(_tmpAdvertiseKey);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _item.setPosition(_tmpPosition);
        final boolean _tmpAdvertise;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAdvertise);
        // Any non-zero integer reads as true, matching the 1 or 0 written by bind.
        _tmpAdvertise = _tmp != 0;
        _item.setAdvertise(_tmpAdvertise);
        final boolean _tmpIsfolder;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsfolder);
        _tmpIsfolder = _tmp_1 != 0;
        _item.setFolder(_tmpIsfolder);
        final boolean _tmpIsdeleted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsdeleted);
        _tmpIsdeleted = _tmp_2 != 0;
        _item.setDeleted(_tmpIsdeleted);
        _result.add(_item);
      }
      // Returns an empty list, not null, when no row matches.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every exit, including a thrown
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FavoriteEntity finOne(final long favoriteId) {
    final String _sql = "SELECT * FROM speed_dial WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Looks up by primary key, so at most one row can match.
    _statement.bindLong(_argIndex, favoriteId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfRemoteIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url_remote");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAdvertiseKey = CursorUtil.getColumnIndexOrThrow(_cursor, "advertise_key");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfAdvertise = CursorUtil.getColumnIndexOrThrow(_cursor, "is_advertise");
      final int _cursorIndexOfIsfolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfIsdeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final FavoriteEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new FavoriteEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpRemoteIconUrl;
        _tmpRemoteIconUrl = _cursor.getString(_cursorIndexOfRemoteIconUrl);
        _result.setRemoteIconUrl(_tmpRemoteIconUrl);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.url = _tmpUrl;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final String _tmpAdvertiseKey;
        _tmpAdvertiseKey = _cursor.getString(_cursorIndexOfAdvertiseKey);
        _result.setAdvertiseKey(_tmpAdvertiseKey);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _result.setPosition(_tmpPosition);
        final boolean _tmpAdvertise;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAdvertise);
        _tmpAdvertise = _tmp != 0;
        _result.setAdvertise(_tmpAdvertise);
        final boolean _tmpIsfolder;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsfolder);
        _tmpIsfolder = _tmp_1 != 0;
        _result.setFolder(_tmpIsfolder);
        final boolean _tmpIsdeleted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsdeleted);
        _tmpIsdeleted = _tmp_2 != 0;
        _result.setDeleted(_tmpIsdeleted);
      } else {
        // A missing id yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FavoriteEntity findOneByOrderByPositionDesc() {
    // Takes the row with the highest placement_index, including soft-deleted rows because there is
    // no is_deleted filter. An empty table gives null.
    final String _sql = "SELECT * FROM speed_dial ORDER BY placement_index DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url");
      final int _cursorIndexOfRemoteIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_url_remote");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfAdvertiseKey = CursorUtil.getColumnIndexOrThrow(_cursor, "advertise_key");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfAdvertise = CursorUtil.getColumnIndexOrThrow(_cursor, "is_advertise");
      final int _cursorIndexOfIsfolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfIsdeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
      final FavoriteEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new FavoriteEntity();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.setIconUrl(_tmpIconUrl);
        final String _tmpRemoteIconUrl;
        _tmpRemoteIconUrl = _cursor.getString(_cursorIndexOfRemoteIconUrl);
        _result.setRemoteIconUrl(_tmpRemoteIconUrl);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        _result.url = _tmpUrl;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.title = _tmpTitle;
        final String _tmpAdvertiseKey;
        _tmpAdvertiseKey = _cursor.getString(_cursorIndexOfAdvertiseKey);
        _result.setAdvertiseKey(_tmpAdvertiseKey);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        _result.setPosition(_tmpPosition);
        final boolean _tmpAdvertise;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAdvertise);
        _tmpAdvertise = _tmp != 0;
        _result.setAdvertise(_tmpAdvertise);
        final boolean _tmpIsfolder;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsfolder);
        _tmpIsfolder = _tmp_1 != 0;
        _result.setFolder(_tmpIsfolder);
        final boolean _tmpIsdeleted;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsdeleted);
        _tmpIsdeleted = _tmp_2 != 0;
        _result.setDeleted(_tmpIsdeleted);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean existsByUrl(final String url) {
    // rtrim strips trailing slashes on both sides before comparing. For example, 'site//' and
    // 'site' both become 'site' and match.
    final String _sql = "SELECT 1 FROM speed_dial WHERE rtrim(url, '/') = rtrim(?, '/') LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null url binds NULL, and an equality test against NULL is never true, so the method
    // returns false.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // The query selects the constant 1, so a found row gives true and no row gives false.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
