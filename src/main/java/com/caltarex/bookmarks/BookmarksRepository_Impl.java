/*
 * Reads and writes rows of the bookmarks table, where bookmarks and folders share one table and
 * is_folder tells them apart. A nullable parent id links each entry to its folder, and NULL means
 * the top level. The constructor builds one insertion adapter and six reusable update statements
 * over the shared RoomDatabase, while each query method acquires a pooled RoomSQLiteQuery per
 * call. Reads bind their arguments, run the query, map rows to BookmarkEntity by column name, and
 * close the cursor and release the query in finally. Writes bind first, then run inside their own
 * transaction, which commits only when the statement completes without throwing.
 */
package com.caltarex.bookmarks;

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

/**
 * Room DAO for `bookmarks`. Every call asserts it is not inside a suspending transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarksRepository_Impl implements BookmarksRepository {
  // Shared by every method for queries, compiled statements and the transactions that wrap each
  // write.
  public final RoomDatabase __db;

  // Used by both save overloads; its bind method maps one BookmarkEntity onto the eight
  // placeholders of the INSERT.
  public final EntityInsertionAdapter __insertionAdapterOfBookmarkEntity;

  // Each SharedSQLiteStatement holds one fixed SQL text and hands out a compiled statement through
  // acquire. Callers must return it through release so the next call can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  // Holds an unconditional DELETE, used only by deleteAll.
  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Moves an entry under a folder by setting parent and placement_index together in one UPDATE.
  public final SharedSQLiteStatement __preparedStmtOfMoveToFolder;

  // Writes the literal NULL into parent, because a bound long can't express the top level; only
  // placement_index and id are bound.
  public final SharedSQLiteStatement __preparedStmtOfMoveToRootFolderFolder;

  // Rewrites title, url and icon, and leaves parent, placement_index, created_at and is_folder
  // unchanged.
  public final SharedSQLiteStatement __preparedStmtOfUpdateBookmark;

  // Used by updatePosition to change placement_index alone.
  public final SharedSQLiteStatement __preparedStmtOfUpdatePosition;

  // Creates the adapter and statements once per DAO instance. No SQL runs here; each createQuery
  // text is handed over only when its statement is first acquired.
  public BookmarksRepository_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmarkEntity = new EntityInsertionAdapter<BookmarkEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns a new id.
        return "INSERT OR ABORT INTO `bookmarks`(`title`,`url`,`icon`,`created_at`,`is_folder`,`parent`,`placement_index`,`id`) VALUES (?,?,?,?,?,?,?,nullif(?, 0))";
      }

      // Placeholder positions follow the column list of the INSERT: title 1, url 2, icon 3,
      // created_at 4, is_folder 5, parent 6, placement_index 7, id 8. Reordering either side
      // without the other would store values in the wrong columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, BookmarkEntity value) {
        // Nullable text fields bind SQL NULL explicitly instead of passing null to bindString.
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
        if (value.getIcon() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIcon());
        }
        stmt.bindLong(4, value.getCreatedAt());
        // Booleans are stored as 0 or 1, so a folder writes 1 into is_folder; the read paths treat
        // any nonzero value as true.
        final int _tmp;
        _tmp = value.isFolder() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        // Parent is a boxed Long so that a top-level entry can store NULL; the null check comes
        // first, so a null value is never unboxed.
        if (value.getParent() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getParent());
        }
        stmt.bindLong(7, value.getPlacementIndex());
        // An id of 0 goes through the nullif in the INSERT. Any other id is inserted as given, and
        // if it clashes with an existing row, OR ABORT makes the insert throw.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmarks WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it empties the whole table, folders included.
        final String _query = "DELETE FROM bookmarks";
        return _query;
      }
    };
    this.__preparedStmtOfMoveToFolder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // moveToFolder binds these in order: parent, placement_index, id.
        final String _query = "UPDATE bookmarks SET parent = ?, placement_index = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMoveToRootFolderFolder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE bookmarks SET parent = NULL, placement_index = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE bookmarks SET title = ?, url = ?, icon = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePosition = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the sort key that every ORDER BY placement_index DESC query in this class
        // uses.
        final String _query = "UPDATE bookmarks SET placement_index = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Counts folders anywhere in the tree, at the top level and nested alike.
  @Override
  public long countByIsfolderTrue() {
    // COUNT always yields exactly one row, so an empty table gives 0 from that row itself; the
    // else branch only covers a cursor with no rows.
    final String _sql = "SELECT COUNT(id) FROM bookmarks WHERE is_folder = 1";
    // The second argument is the number of placeholders. acquire takes a pooled query object,
    // which must go back through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room throws here when the current thread is inside a suspending transaction. The check runs
    // before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    // The false argument tells DBUtil not to make a copy of the cursor, so rows are read from the
    // cursor it opens.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Both calls run even when reading throws. The cursor is closed before the pooled query is
      // handed back for reuse.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the direct children of one folder, bookmarks and subfolders alike, and leaves out
  // deeper levels. For example, a folder holding one bookmark and one subfolder with three entries
  // gives 2.
  @Override
  public long countByParent(final long parent) {
    // Top-level entries can't be counted here: their parent is NULL, and the primitive argument
    // can only bind a number.
    final String _sql = "SELECT COUNT(id) FROM bookmarks WHERE parent = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Placeholders are numbered from 1, not 0.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parent);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The id is bound before the transaction opens. If no row has this id, zero rows change and the
  // method returns normally, because the affected-row count from executeUpdateDelete is discarded.
  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike: the transaction commits if it was marked successful and
      // rolls back otherwise, and the statement is then returned for reuse.
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Nothing is bound, because this DELETE has no placeholders.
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

  // Looks for a bookmark, not a folder, with this exact url inside one folder. LIMIT 1 returns a
  // single row even when duplicates exist, and which duplicate is not fixed because the query has
  // no ORDER BY.
  @Override
  public BookmarkEntity findBookmarkByUrlAndParent(final String url, final long parent) {
    final String _sql = "SELECT * FROM bookmarks WHERE url = ? AND is_folder = 0 AND parent = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null url binds SQL NULL. Since url = NULL is never true, such a call matches no row and
    // returns null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, parent);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name, so SELECT * may return columns in any order. A
      // missing column throws instead of the wrong column being read.
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final BookmarkEntity _result;
      // Only the first row is mapped; with no row, the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        // Any nonzero stored value reads as true: 1 gives a folder, 0 gives a bookmark.
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        // isNull is checked first because getLong on a NULL column yields 0, which could not be
        // told apart from a stored parent id of 0.
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // Constructor arguments follow the same order as the INSERT columns, with id last.
        _result = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns null when no row has this id.
  @Override
  public BookmarkEntity findById(final long id) {
    final String _sql = "SELECT * FROM bookmarks WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final BookmarkEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists only the subfolders of one folder, highest placement_index first; stored indexes 7, 3
  // and 5 come back as 7, 5, 3. Bookmarks inside the folder are left out.
  @Override
  public List<BookmarkEntity> findByParentAndIsfolderTrueOrderByPlacementindexDesc(final long parent) {
    // The WHERE filter runs before the sort, so only the matching folders are ordered and
    // returned.
    final String _sql = "SELECT * FROM bookmarks WHERE parent = ? AND is_folder = 1 ORDER BY placement_index DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parent);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // getCount only sizes the list up front, and rows are added as moveToNext advances. An empty
      // result returns an empty list, never null.
      final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookmarkEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Works like the folder listing above but for top-level folders. It uses IS NULL because parent
  // = NULL would match nothing.
  @Override
  public List<BookmarkEntity> findByParentIsNullAndIsfolderTrueOrderByPlacementindexDesc() {
    final String _sql = "SELECT * FROM bookmarks WHERE parent IS NULL AND is_folder = 1 ORDER BY placement_index DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookmarkEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most 5 entries, folders included, whose title or url matches. Both arguments are
  // LIKE patterns used as given, so the caller must add wildcards. For example, "%news%" matches
  // "Daily News" because SQLite's LIKE ignores ASCII case, while "news" matches only a title or
  // url equal to it apart from case.
  @Override
  public List<BookmarkEntity> findByQuery(final String titleQuery, final String urlQuery) {
    // ORDER BY runs before LIMIT, so the five rows returned are the matches with the highest
    // placement_index, not the first five found.
    final String _sql = "SELECT * FROM bookmarks WHERE title LIKE ? OR url LIKE ? ORDER BY placement_index DESC LIMIT 5";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null pattern makes its side of the OR never match, so the other argument alone decides.
    if (titleQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, titleQuery);
    }
    _argIndex = 2;
    if (urlQuery == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, urlQuery);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookmarkEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds a folder by exact title within one parent folder; is_folder = 1 skips bookmarks with the
  // same title.
  @Override
  public BookmarkEntity findFolderByNameAndParent(final String name, final long parent) {
    final String _sql = "SELECT * FROM bookmarks WHERE title = ? AND is_folder = 1 AND parent = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, parent);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final BookmarkEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the top-level entry with the highest placement_index, or null when the top level is
  // empty. For example, indexes 2, 9 and 4 yield the entry with 9.
  @Override
  public BookmarkEntity findOneByParentIsNullOrderByPlacementindexDesc() {
    // LIMIT 1 after the descending sort picks the maximum placement_index; ties are resolved in no
    // fixed order.
    final String _sql = "SELECT * FROM bookmarks WHERE parent IS NULL ORDER BY placement_index DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final BookmarkEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Works like the top-level version above but within one folder; bookmarks and subfolders both
  // count.
  @Override
  public BookmarkEntity findOneByParentOrderByPlacementindexDesc(final long parent) {
    final String _sql = "SELECT * FROM bookmarks WHERE parent = ? ORDER BY placement_index DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parent);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final BookmarkEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages the top level 30 rows at a time in descending placement_index. Offset 0 gives rows 1–30,
  // offset 30 gives rows 31–60, and an offset past the end gives an empty list.
  @Override
  public List<BookmarkEntity> findTop30ByParentIsNullOrderByPlacementindexDescOffset(final int offset) {
    // The offset counts rows, not pages, so page n (counting from 0) needs an offset of 30 × n.
    final String _sql = "SELECT * FROM bookmarks WHERE parent IS NULL ORDER BY placement_index DESC LIMIT 30 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookmarkEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages the direct children of the folder whose id is bookmarkId, in the same 30-row window as
  // the top-level version. The first argument fills parent and the second fills OFFSET.
  @Override
  public List<BookmarkEntity> findTop30ByParentOrderByPlacementindexDescOffset(final long bookmarkId, final int offset) {
    final String _sql = "SELECT * FROM bookmarks WHERE parent = ? ORDER BY placement_index DESC LIMIT 30 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookmarkId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookmarkEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages every row in the table regardless of parent or is_folder, so folders and nested
  // bookmarks appear mixed in one descending placement_index order.
  @Override
  public List<BookmarkEntity> findTop30OrderByPlacementindexDescOffset(final int offset) {
    final String _sql = "SELECT * FROM bookmarks ORDER BY placement_index DESC LIMIT 30 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final List<BookmarkEntity> _result = new ArrayList<BookmarkEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BookmarkEntity _item;
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Top-level counterpart of findBookmarkByUrlAndParent: only entries with a NULL parent and
  // is_folder = 0 match.
  @Override
  public BookmarkEntity findTopLevelBookmarkByUrl(final String url) {
    final String _sql = "SELECT * FROM bookmarks WHERE url = ? AND is_folder = 0 AND parent IS NULL LIMIT 1";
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
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final BookmarkEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Top-level counterpart of findFolderByNameAndParent; a null name binds NULL and so never
  // matches.
  @Override
  public BookmarkEntity findTopLevelFolderByName(final String name) {
    final String _sql = "SELECT * FROM bookmarks WHERE title = ? AND is_folder = 1 AND parent IS NULL LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final int _cursorIndexOfIsFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "is_folder");
      final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
      final int _cursorIndexOfPlacementIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "placement_index");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final BookmarkEntity _result;
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpIcon;
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsFolder;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFolder);
        _tmpIsFolder = _tmp != 0;
        final Long _tmpParent;
        if (_cursor.isNull(_cursorIndexOfParent)) {
          _tmpParent = null;
        } else {
          _tmpParent = _cursor.getLong(_cursorIndexOfParent);
        }
        final long _tmpPlacementIndex;
        _tmpPlacementIndex = _cursor.getLong(_cursorIndexOfPlacementIndex);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result = new BookmarkEntity(_tmpTitle,_tmpUrl,_tmpIcon,_tmpCreatedAt,_tmpIsFolder,_tmpParent,_tmpPlacementIndex,_tmpId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Sets parent and placement_index of one row in a single UPDATE, so the row never holds the new
  // parent with its old index.
  @Override
  public void moveToFolder(final long parent, final long placementIndex, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMoveToFolder.acquire();
    int _argIndex = 1;
    // Binding order must match the placeholders: parent, placement_index, then id in the WHERE
    // clause.
    _stmt.bindLong(_argIndex, parent);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, placementIndex);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMoveToFolder.release(_stmt);
    }
  }

  // Moves a row to the top level. Only the new placement_index and the id are bound, because the
  // SQL writes NULL into parent itself.
  @Override
  public void moveToRootFolderFolder(final long placementIndex, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMoveToRootFolderFolder.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, placementIndex);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMoveToRootFolderFolder.release(_stmt);
    }
  }

  // Inserts one entity in its own transaction and returns the row id SQLite assigned or kept. For
  // example, an entity with id 0, in a table whose largest id ever used is 41, comes back as 42.
  @Override
  public long save(final BookmarkEntity bookmarkEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The id is read inside the transaction; if the insert throws, setTransactionSuccessful is
      // skipped and nothing is stored.
      long _result = __insertionAdapterOfBookmarkEntity.insertAndReturnId(bookmarkEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts all entities in one transaction. If any one fails, for example on a duplicate nonzero
  // id, the exception propagates and endTransaction rolls back the rows already inserted in this
  // call. An empty collection commits an empty transaction.
  @Override
  public void save(final Collection<BookmarkEntity> bookmarkEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter walks the collection with the same compiled INSERT, binding each entity
      // through bind above.
      __insertionAdapterOfBookmarkEntity.insert(bookmarkEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites all three text fields at once. Passing null for any of them stores NULL rather than
  // keeping the old value; for example, updateBookmark("Home", url, null, 5) clears the icon of
  // row 5.
  @Override
  public void updateBookmark(final String title, final String url, final String icon, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBookmark.acquire();
    int _argIndex = 1;
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 3;
    if (icon == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, icon);
    }
    _argIndex = 4;
    // id fills the fourth placeholder, the one in the WHERE clause.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBookmark.release(_stmt);
    }
  }

  // Changes only the sort position. Every listing in this class orders by placement_index DESC, so
  // a larger value moves the entry toward the front; for example, 10 among siblings at 4 and 8
  // puts it first.
  @Override
  public void updatePosition(final long placementIndex, final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePosition.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, placementIndex);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePosition.release(_stmt);
    }
  }
}
