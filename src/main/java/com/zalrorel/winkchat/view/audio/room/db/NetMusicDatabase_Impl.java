/*
 * Concrete NetMusicDatabase. createOpenHelper wires a RoomOpenHelper whose delegate creates,
 * drops, validates and opens the net_music schema. createInvalidationTracker watches that one
 * table, and dao lazily makes a single NetMusicDao_Impl. The identity hash written into
 * room_master_table and passed to the helper lets each open check that the stored schema is the
 * one this class expects. Callbacks registered on the database hear create, open and destructive
 * migration in their order of registration.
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

/**
 * Written by hand in the form Room's annotation processor gives, since no processor runs here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NetMusicDatabase_Impl extends NetMusicDatabase {
  // volatile, so the double-checked creation in dao publishes a fully built DAO to other threads.
  private volatile NetMusicDao _dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version. The two hash strings after the delegate
    // are what the helper compares with the value stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL here must agree with what onValidateSchema expects, or opening
        // fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `net_music` (`id` INTEGER NOT NULL, `title` TEXT, `artist` TEXT, `url` TEXT, `path` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps room_master_table at one row holding the identity hash, even
        // when the tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c5e7a9b1d3f5a7c9e1b3d5f7a9c1e3b5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only net_music is dropped. room_master_table stays and is overwritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `net_music`");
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
        // The opened database is kept and the invalidation tracker started on it before user
        // callbacks run, so those callbacks see a ready database.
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
        // Runs before any migration. No entity here is an FTS table, so this only removes such
        // triggers if they exist.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of net_music: only id is NOT NULL and sits at primary-key position 1. The
        // other four are nullable TEXT with no default, and there are no foreign keys or indexes.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(5);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("net_music", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "net_music");
        // Any difference from the table read off disk, such as a missing column or a changed type,
        // fails the open with a message showing both shapes.
        if (! _info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "net_music(com.zalrorel.winkchat.view.audio.room.db.NetMusicBean).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c5e7a9b1d3f5a7c9e1b3d5f7a9c1e3b5", "5b3e1c9a7f5d3b1e9c7a5f3d1b9a7e5c");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches net_music alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "net_music");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming on the main thread is refused.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Rows are deleted inside a transaction, and the table itself stays.
      _db.execSQL("DELETE FROM `net_music`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint followed by VACUUM shrinks the file after the delete. SQLite cannot
      // run VACUUM inside a transaction, which is why inTransaction is checked first.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public NetMusicDao dao() {
    // Once the DAO exists this path takes no lock. The second null check inside synchronized stops
    // two racing threads from each making a DAO.
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        if(_dao == null) {
          _dao = new NetMusicDao_Impl(this);
        }
        return _dao;
      }
    }
  }
}
