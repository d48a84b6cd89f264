/*
 * Implements MusicCacheDao against one RoomDatabase: the insert and delete statements are built
 * once in the constructor, and each write runs in its own transaction that commits only when the
 * statement finished. getAll reads a cursor into new MusicCacheBean objects.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Written by hand in the form Room's annotation processor gives, since no processor runs here.
 */
public final class MusicCacheDao_Impl implements MusicCacheDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MusicCacheBean> __insertionAdapterOfMusicCacheBean;

  private final EntityDeletionOrUpdateAdapter<MusicCacheBean> __deletionAdapterOfMusicCacheBean;

  public MusicCacheDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMusicCacheBean = new EntityInsertionAdapter<MusicCacheBean>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a second insert of the same path into an overwrite of the single row.
        return "INSERT OR REPLACE INTO `music_cache` (`path`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicCacheBean value) {
        // A null path binds NULL, which the NOT NULL column rejects, so the insert throws.
        if (value.path == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.path);
        }
      }
    };
    this.__deletionAdapterOfMusicCacheBean = new EntityDeletionOrUpdateAdapter<MusicCacheBean>(__db) {
      @Override
      public String createQuery() {
        // Deleting a path that is not stored changes nothing and raises no error.
        return "DELETE FROM `music_cache` WHERE `path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MusicCacheBean value) {
        if (value.path == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.path);
        }
      }
    };
  }

  @Override
  public void insert(final MusicCacheBean... beans) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Several beans share one transaction: one failure rolls back every row of the call.
      __insertionAdapterOfMusicCacheBean.insert(beans);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final MusicCacheBean bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMusicCacheBean.handle(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MusicCacheBean> getAll() {
    final String _sql = "SELECT * FROM music_cache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is used without copying and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      // Sized by the row count; an empty table yields an empty list, not null.
      final List<MusicCacheBean> _result = new ArrayList<MusicCacheBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new MusicCacheBean(_cursor.getString(_cursorIndexOfPath)));
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to its pool even if reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
