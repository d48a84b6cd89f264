/*
 * Reads and writes rows of the upload_music table, where each row holds only a music file path
 * that is also its primary key. The constructor builds one insert adapter and one delete adapter,
 * and both bind the bean's path to their single statement parameter. insert and delete run those
 * adapters inside a transaction, and getAll maps every row back into a new bean. All three methods
 * run synchronously on the calling thread.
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

public final class UploadedMusicDao_Impl implements UploadedMusicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UploadedMusicBean> __insertionAdapterOfUploadedMusicBean;

  private final EntityDeletionOrUpdateAdapter<UploadedMusicBean> __deletionAdapterOfUploadedMusicBean;

  public UploadedMusicDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUploadedMusicBean = new EntityInsertionAdapter<UploadedMusicBean>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR ABORT, a path already in the table violates the primary key and the
        // statement throws instead of replacing or skipping the row.
        return "INSERT OR ABORT INTO `upload_music` (`path`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadedMusicBean value) {
        // A null path is bound as NULL, which the NOT NULL path column rejects, so the insert
        // throws.
        if (value.path == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.path);
        }
      }
    };
    this.__deletionAdapterOfUploadedMusicBean = new EntityDeletionOrUpdateAdapter<UploadedMusicBean>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `upload_music` WHERE `path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadedMusicBean value) {
        // A null path binds NULL, and `path = NULL` matches no row in SQL, so such a delete
        // removes nothing.
        if (value.path == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.path);
        }
      }
    };
  }

  @Override
  public void insert(final UploadedMusicBean... bean) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If any bean in the varargs fails, the exception skips setTransactionSuccessful, and
      // endTransaction rolls back every bean of this call, including the ones inserted before it.
      __insertionAdapterOfUploadedMusicBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final UploadedMusicBean book) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the path is compared, so this removes the one row with that path; a path not in the
      // table removes nothing and does not throw.
      __deletionAdapterOfUploadedMusicBean.handle(book);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UploadedMusicBean> getAll() {
    final String _sql = "SELECT*FROM upload_music";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      // The list is sized from the row count, so it is not resized while rows are added.
      final List<UploadedMusicBean> _result = new ArrayList<UploadedMusicBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadedMusicBean _item;
        _item = new UploadedMusicBean();
        // The path is the only column read, so the bean gets only its path filled.
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both happen even when reading a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
