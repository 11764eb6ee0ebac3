/*
 * Implements the tabs DAO on top of a RoomDatabase. One insertion adapter writes a TabEntity into
 * all ten columns, and one shared statement deletes a row by id. getAll maps each row back through
 * TabEntity's constructor, in placementIndex order. Booleans are stored as 1 or 0, userAgentType
 * as an int through UserAgentConverter, and nullable strings as SQL NULL. Writes run in their own
 * transaction and commit only when the statement finishes; getAll reads without one.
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

import com.caltarex.browser.lite.data.tabs.TabEntity;
import com.caltarex.browser.lite.data.tabs.UserAgentConverter;
import com.caltarex.browser.lite.services.UserAgentType;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for `tabs`. Every call asserts it is not inside a suspending transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TabsRepository_Impl implements TabsRepository {
  public final RoomDatabase __db;

  // Compiled once in the constructor and reused for every insert call.
  public final EntityInsertionAdapter __insertionAdapterOfTabEntity;

  // userAgentType is stored through the entity's @TypeConverters class.
  public final UserAgentConverter __userAgentConverter = new UserAgentConverter();

  // Every acquire in delete is paired with a release in finally, so the compiled DELETE can be
  // reused.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public TabsRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTabEntity = new EntityInsertionAdapter<TabEntity>(__db) {
      @Override
      public String createQuery() {
        // The id is the tab's own, not generated, so OR REPLACE overwrites the row of a tab saved
        // before.
        return "INSERT OR REPLACE INTO `tabs`(`id`,`title`,`url`,`is_popup`,`is_private`,`suspended_title`,`suspended_url`,`themeColor`,`userAgentType`,`placementIndex`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Indexes 1 to 10 follow the column list of the INSERT, so a change to one needs the same
      // change to the other.
      @Override
      public void bind(SupportSQLiteStatement stmt, TabEntity value) {
        stmt.bindLong(1, value.getId());
        // Title, URL and both suspended fields may be null. Each is bound as SQL NULL, because
        // bindString is never given null.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrl());
        }
        final int _tmp;
        _tmp = value.isPopup() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isPrivate() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // AlohaTabDbMapper sets the suspended fields only for a tab that is suspended or still has
        // a pending URL. Otherwise they are stored as NULL.
        if (value.getSuspendedTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSuspendedTitle());
        }
        if (value.getSuspendedUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSuspendedUrl());
        }
        // The int is widened to long for binding, and getAll reads it back with getInt. A negative
        // value such as -1 therefore comes back unchanged.
        stmt.bindLong(8, value.getThemeColor());
        final int _tmp_2;
        // getAll turns the stored int back through fromInt, so toInt and fromInt must reverse each
        // other for a type to survive a save.
        _tmp_2 = __userAgentConverter.toInt(value.getUserAgentType());
        stmt.bindLong(9, _tmp_2);
        // placementIndex is the ORDER BY key of getAll, so it decides the order in which tabs come
        // back on restore.
        stmt.bindLong(10, value.getPlacementIndex());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tabs WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public List<TabEntity> getAll() {
    final String _sql = "SELECT * FROM tabs ORDER BY placementIndex";
    // The query has no arguments, so it takes a pooled query with 0 slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are looked up by name once, before the loop. A missing column throws before any
      // row is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIsPopup = CursorUtil.getColumnIndexOrThrow(_cursor, "is_popup");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_private");
      final int _cursorIndexOfSuspendedTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "suspended_title");
      final int _cursorIndexOfSuspendedUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "suspended_url");
      final int _cursorIndexOfThemeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "themeColor");
      final int _cursorIndexOfUserAgentType = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgentType");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placementIndex");
      // An empty table gives an empty list, not null.
      final List<TabEntity> _result = new ArrayList<TabEntity>(_cursor.getCount());
      // Rows come sorted by placementIndex. SQLite does not define the order among rows that share
      // the same index.
      while(_cursor.moveToNext()) {
        final TabEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final boolean _tmpIsPopup;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPopup);
        _tmpIsPopup = _tmp != 0;
        final boolean _tmpIsPrivate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_1 != 0;
        final String _tmpSuspendedTitle;
        _tmpSuspendedTitle = _cursor.getString(_cursorIndexOfSuspendedTitle);
        final String _tmpSuspendedUrl;
        _tmpSuspendedUrl = _cursor.getString(_cursorIndexOfSuspendedUrl);
        final int _tmpThemeColor;
        _tmpThemeColor = _cursor.getInt(_cursorIndexOfThemeColor);
        final UserAgentType _tmpUserAgentType;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfUserAgentType);
        _tmpUserAgentType = __userAgentConverter.fromInt(_tmp_2);
        final int _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getInt(_cursorIndexOfPlacementIndex);
        // Every field is read before the entity is built, because TabEntity takes them all through
        // its constructor. The argument order must match its parameters.
        _item = new TabEntity(_tmpId,_tmpTitle,_tmpUrl,_tmpIsPopup,_tmpIsPrivate,_tmpSuspendedTitle,_tmpSuspendedUrl,_tmpThemeColor,_tmpUserAgentType,_tmpPlacementIndex);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when a row fails to map, so the cursor and the pooled query are always returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final TabEntity tab) {
    __db.assertNotSuspendingTransaction();
    // Even a single-row insert gets a transaction. If binding or the insert throws, endTransaction
    // rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTabEntity.insert(tab);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // An id with no row deletes nothing and does not throw.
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
}
