/*
 * Each method wraps one statement: put and remove write inside a transaction, while getAll and get
 * read through a cursor that is always closed. The insert adapter and the shared delete statement
 * are built once per DAO and reuse their compiled statements. Query objects are taken from Room's
 * pool and given back in finally.
 */
package com.zalrorel.winkchat.cache;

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

/**
 * Room's implementation of CacheDao, written in the form its annotation processor gives.
 */
public final class CacheDao_Impl implements CacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Cache> __insertionAdapterOfCache;

  /**
   * One compiled DELETE is shared by all remove calls, so every acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemove;

  public CacheDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCache = new EntityInsertionAdapter<Cache>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `cache` (`key`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Cache value) {
        // Both values are non-null Kotlin properties, which matches the NOT NULL columns.
        stmt.bindString(1, value.getKey());
        stmt.bindString(2, value.getValue());
      }
    };
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM cache WHERE `key` = ?";
      }
    };
  }

  @Override
  public void put(final Cache cache) {
    // Refuses to run inside a suspending transaction held on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // INSERT OR REPLACE deletes the row with the same key and inserts the new one, so put both
      // adds and overwrites.
      __insertionAdapterOfCache.insert(cache);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final String key) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, so a failed delete
    // still returns it for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
    _stmt.bindString(1, key);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemove.release(_stmt);
    }
  }

  @Override
  public List<Cache> getAll() {
    final String _sql = "SELECT * FROM cache";
    // The second argument is the number of bind arguments: 0 here and 1 in get.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so SELECT * works whatever the column order.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // The list is presized to the row count and is empty, never null, when no rows exist.
      final List<Cache> _result = new ArrayList<Cache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new Cache(_cursor.getString(_cursorIndexOfKey), _cursor.getString(_cursorIndexOfValue)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String get(final String key) {
    final String _sql = "SELECT `value` FROM cache WHERE `key` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, key);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // No row and a NULL value both give null. The column cannot hold NULL, so in practice null
      // means the key is absent.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
