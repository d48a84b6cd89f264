/*
 * Opens, checks and clears the SQLite database that stores uploaded music paths, and hands out its
 * data-access object. createOpenHelper gives Room's open helper a delegate at schema version 1. On
 * first creation the delegate makes the upload_music table and records an identity hash; on open
 * it checks the table still has the layout the entity expects. Registered callbacks hear about
 * creation, opening and destructive migration. The invalidation tracker watches upload_music, and
 * dao() lazily builds one UploadedMusicDao_Impl bound to this database.
 */
package com.zalrorel.winkchat.view.audio.room.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UploadedMusicDatabase_Impl extends UploadedMusicDatabase {
  // Volatile so the unlocked first read in dao() sees a fully built DAO that another thread
  // published inside the lock.
  private volatile UploadedMusicDao _uploadedMusicDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Making path the primary key and NOT NULL lets each path appear at most once, and it can
        // never be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_music` (`path` TEXT NOT NULL, PRIMARY KEY(`path`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room compares this stored hash with the one given to RoomOpenHelper below when it opens
        // an existing file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '75c676a26dbaf2bee98873c4a0f6609a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room falls back to rebuilding the database; callbacks are told only after the
        // table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `upload_music`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up before callbacks run, so a callback can
        // use both.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsUploadMusic = new HashMap<String, TableInfo.Column>(1);
        // Expects column path of type TEXT, not null, first in the primary key, with no default
        // value.
        _columnsUploadMusic.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadMusic = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUploadMusic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUploadMusic = new TableInfo("upload_music", _columnsUploadMusic, _foreignKeysUploadMusic, _indicesUploadMusic);
        final TableInfo _existingUploadMusic = TableInfo.read(_db, "upload_music");
        // Any difference in columns, foreign keys or indices fails validation, and the message
        // shows the expected and found layouts side by side.
        if (! _infoUploadMusic.equals(_existingUploadMusic)) {
          return new RoomOpenHelper.ValidationResult(false, "upload_music(com.zalrorel.winkchat.view.audio.room.db.UploadedMusicBean).\n"
                  + " Expected:\n" + _infoUploadMusic + "\n"
                  + " Found:\n" + _existingUploadMusic);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "75c676a26dbaf2bee98873c4a0f6609a", "8ca8f9f5d316d1906fadaa0475f0665f");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "upload_music");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the delete, checkpoint and VACUUM below can
    // be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `upload_music`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves the write-ahead log into the main file so that VACUUM can shrink
      // it. VACUUM runs only when no outer transaction is still open, since SQLite refuses VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UploadedMusicDao dao() {
    // The fast path takes no lock. The second null check inside the lock means two threads that
    // both see null still create only one DAO.
    if (_uploadedMusicDao != null) {
      return _uploadedMusicDao;
    } else {
      synchronized(this) {
        if(_uploadedMusicDao == null) {
          _uploadedMusicDao = new UploadedMusicDao_Impl(this);
        }
        return _uploadedMusicDao;
      }
    }
  }
}
