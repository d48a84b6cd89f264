/*
 * Implements NetMusicDao against the RoomDatabase passed to the constructor. insert hands the bean
 * to an insertion adapter, which binds its five columns into an INSERT OR REPLACE and runs inside
 * its own transaction. getList runs SELECT * and maps each cursor row into a new NetMusicBean,
 * looking columns up by name. Both methods assert that the database is not in a suspending
 * transaction before they touch it.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import android.database.Cursor;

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
public final class NetMusicDao_Impl implements NetMusicDao {
  private final RoomDatabase __db;

  /**
   * The column list in createQuery and the 1-based indexes in bind must stay in the same order:
   * id, title, artist, url, path.
   */
  private final EntityInsertionAdapter<NetMusicBean> __insertionAdapterOfNetMusicBean;

  public NetMusicDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNetMusicBean = new EntityInsertionAdapter<NetMusicBean>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `net_music` (`id`,`title`,`artist`,`url`,`path`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NetMusicBean value) {
        // id is an int, so it binds as a long with no null case. It is the primary key that
        // REPLACE matches on.
        stmt.bindLong(1, value.id);
        bindString(stmt, 2, value.title);
        bindString(stmt, 3, value.artist);
        bindString(stmt, 4, value.url);
        bindString(stmt, 5, value.path);
      }
    };
  }

  /**
   * Statements bind null through a separate call, so a null title, artist, url or path becomes a
   * NULL column instead of failing the bind.
   */
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public void insert(final NetMusicBean bean) {
    __db.assertNotSuspendingTransaction();
    // endTransaction commits only if setTransactionSuccessful ran first. An exception thrown by
    // the insert skips that call, so the row is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNetMusicBean.insert(bean);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<NetMusicBean> getList() {
    final String _sql = "SELECT * FROM net_music";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      // getCount sizes the list up front. With no rows the loop never runs, and an empty list is
      // returned rather than null.
      final List<NetMusicBean> _result = new ArrayList<NetMusicBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NetMusicBean _item = new NetMusicBean();
        // uploader is not a column, so every bean read here has a null uploader.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.artist = _cursor.getString(_cursorIndexOfArtist);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
