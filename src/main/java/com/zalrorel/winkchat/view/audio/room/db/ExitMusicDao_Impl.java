/*
 * Implements ExitMusicDao against one RoomDatabase: the insert, delete and clear statements are
 * built once in the constructor and reused, and each write runs in its own transaction that
 * commits only if the statement finished without throwing. getAll maps a cursor over exit_music
 * into new ExitMusicBean objects.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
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
 * Written by hand in the form Room's annotation processor gives, since no processor runs here.
 */
public final class ExitMusicDao_Impl implements ExitMusicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ExitMusicBean> __insertionAdapterOfExitMusicBean;

  private final EntityDeletionOrUpdateAdapter<ExitMusicBean> __deletionAdapterOfExitMusicBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ExitMusicDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExitMusicBean = new EntityInsertionAdapter<ExitMusicBean>(__db) {
      @Override
      public String createQuery() {
        // Column names are backquoted because index is an SQL keyword; OR REPLACE makes a second
        // insert of the same path overwrite its index.
        return "INSERT OR REPLACE INTO `exit_music` (`path`,`index`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExitMusicBean value) {
        // A null path binds NULL, which the NOT NULL path column rejects, failing the whole
        // insert.
        if (value.path == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.path);
        }
        stmt.bindLong(2, value.index);
      }
    };
    this.__deletionAdapterOfExitMusicBean = new EntityDeletionOrUpdateAdapter<ExitMusicBean>(__db) {
      @Override
      public String createQuery() {
        // Matches on the primary key only, so the bean's index plays no part.
        return "DELETE FROM `exit_music` WHERE `path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExitMusicBean value) {
        if (value.path == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.path);
        }
      }
    };
    // One compiled statement is shared by all deleteAll calls through acquire and release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM exit_music";
      }
    };
  }

  @Override
  public void insert(final ExitMusicBean... beans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All beans go in one transaction: if the second of three fails, endTransaction rolls back
      // the first too.
      __insertionAdapterOfExitMusicBean.insert(beans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ExitMusicBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A path not in the table deletes nothing and raises no error.
      __deletionAdapterOfExitMusicBean.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Released in the finally after endTransaction, so the statement returns for reuse even when
    // the delete throws.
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
  public List<ExitMusicBean> getAll() {
    final String _sql = "SELECT * FROM exit_music";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false uses the cursor without copying it, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
      // An empty table yields an empty list, never null.
      final List<ExitMusicBean> _result = new ArrayList<ExitMusicBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new ExitMusicBean(_cursor.getString(_cursorIndexOfPath), _cursor.getInt(_cursorIndexOfIndex)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
