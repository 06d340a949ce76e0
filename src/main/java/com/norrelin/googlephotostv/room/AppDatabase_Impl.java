/*
 * Implements AppDatabase on top of an SQLite open helper. createOpenHelper wraps a delegate at
 * version 4 that creates and drops the three tables and, after a migration, checks that each
 * table's real schema matches the expected columns; the configuration's factory then builds the
 * helper. When the database opens, onOpen stores it and starts the invalidation tracker, which
 * watches the same three tables. clearAllTables empties them in one transaction, and each DAO
 * getter creates its DAO once and reuses it.
 */
package com.norrelin.googlephotostv.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that a DAO written under the lock is seen by threads that read it on the unlocked
  // fast path in the getters below.
  private volatile SyncDao _syncDao;

  private volatile FavDao _favDao;

  private volatile FollowingDao _followingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed here matches the one in the @Database annotation; the first of the two
    // hash strings passed at the end is the same identity hash that createAllTables writes into
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // local_url is the primary key, so each local path has at most one row; sync is stored as
        // a non-null INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SyncPhoto` (`local_url` TEXT NOT NULL, `sync` INTEGER NOT NULL, PRIMARY KEY(`local_url`))");
        // FavObject is keyed on user_id, so only one row per user id can exist; views and
        // postLikes are non-null integers, and the object and list fields are TEXT columns holding
        // the JSON strings Converters produces.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavObject` (`document_id` TEXT, `googleUser` TEXT, `user_id` TEXT NOT NULL, `likes` TEXT, `views` INTEGER NOT NULL, `postLikes` INTEGER NOT NULL, `category` TEXT, `status_image_path` TEXT, `status_message` TEXT, `timestamp` TEXT, `type` TEXT, `boostOptions` TEXT, `postPrivacy` TEXT, `tags` TEXT, `messageReplyList` TEXT, PRIMARY KEY(`user_id`))");
        // FollowingObject's primary key is timestamp, so two rows with the same timestamp string
        // collide.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FollowingObject` (`user_id` TEXT, `following_id` TEXT, `timestamp` TEXT NOT NULL, PRIMARY KEY(`timestamp`))");
        // The master table records the schema identity hash so later opens can compare it with the
        // hash this code expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"793e1921be315031c89552d176462539\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes the three entity tables but leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `SyncPhoto`");
        _db.execSQL("DROP TABLE IF EXISTS `FavObject`");
        _db.execSQL("DROP TABLE IF EXISTS `FollowingObject`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks registered on the database builder; it is null when none were
        // added, and then the loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // those callbacks can already use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSyncPhoto = new HashMap<String, TableInfo.Column>(2);
        _columnsSyncPhoto.put("local_url", new TableInfo.Column("local_url", "TEXT", true, 1));
        _columnsSyncPhoto.put("sync", new TableInfo.Column("sync", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncPhoto = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncPhoto = new TableInfo("SyncPhoto", _columnsSyncPhoto, _foreignKeysSyncPhoto, _indicesSyncPhoto);
        final TableInfo _existingSyncPhoto = TableInfo.read(_db, "SyncPhoto");
        if (! _infoSyncPhoto.equals(_existingSyncPhoto)) {
          throw new IllegalStateException("Migration didn't properly handle SyncPhoto(com.norrelin.googlephotostv.room.SyncPhoto).\n"
                  + " Expected:\n" + _infoSyncPhoto + "\n"
                  + " Found:\n" + _existingSyncPhoto);
        }
        // Initial capacity 15 equals FavObject's column count, matching the 15 columns in its
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsFavObject = new HashMap<String, TableInfo.Column>(15);
        _columnsFavObject.put("document_id", new TableInfo.Column("document_id", "TEXT", false, 0));
        _columnsFavObject.put("googleUser", new TableInfo.Column("googleUser", "TEXT", false, 0));
        _columnsFavObject.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 1));
        _columnsFavObject.put("likes", new TableInfo.Column("likes", "TEXT", false, 0));
        _columnsFavObject.put("views", new TableInfo.Column("views", "INTEGER", true, 0));
        _columnsFavObject.put("postLikes", new TableInfo.Column("postLikes", "INTEGER", true, 0));
        _columnsFavObject.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        _columnsFavObject.put("status_image_path", new TableInfo.Column("status_image_path", "TEXT", false, 0));
        _columnsFavObject.put("status_message", new TableInfo.Column("status_message", "TEXT", false, 0));
        _columnsFavObject.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0));
        _columnsFavObject.put("type", new TableInfo.Column("type", "TEXT", false, 0));
        _columnsFavObject.put("boostOptions", new TableInfo.Column("boostOptions", "TEXT", false, 0));
        _columnsFavObject.put("postPrivacy", new TableInfo.Column("postPrivacy", "TEXT", false, 0));
        _columnsFavObject.put("tags", new TableInfo.Column("tags", "TEXT", false, 0));
        _columnsFavObject.put("messageReplyList", new TableInfo.Column("messageReplyList", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavObject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavObject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavObject = new TableInfo("FavObject", _columnsFavObject, _foreignKeysFavObject, _indicesFavObject);
        final TableInfo _existingFavObject = TableInfo.read(_db, "FavObject");
        if (! _infoFavObject.equals(_existingFavObject)) {
          throw new IllegalStateException("Migration didn't properly handle FavObject(com.norrelin.googlephotostv.room.FavObject).\n"
                  + " Expected:\n" + _infoFavObject + "\n"
                  + " Found:\n" + _existingFavObject);
        }
        final HashMap<String, TableInfo.Column> _columnsFollowingObject = new HashMap<String, TableInfo.Column>(3);
        _columnsFollowingObject.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0));
        _columnsFollowingObject.put("following_id", new TableInfo.Column("following_id", "TEXT", false, 0));
        _columnsFollowingObject.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowingObject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowingObject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowingObject = new TableInfo("FollowingObject", _columnsFollowingObject, _foreignKeysFollowingObject, _indicesFollowingObject);
        final TableInfo _existingFollowingObject = TableInfo.read(_db, "FollowingObject");
        if (! _infoFollowingObject.equals(_existingFollowingObject)) {
          throw new IllegalStateException("Migration didn't properly handle FollowingObject(com.norrelin.googlephotostv.model.FollowingObject).\n"
                  + " Expected:\n" + _infoFollowingObject + "\n"
                  + " Found:\n" + _existingFollowingObject);
        }
      }
    }, "793e1921be315031c89552d176462539", "24cc907adcf1359c61817c8b973fc507");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper comes from the factory in the configuration, so the SQLite backend is chosen by
    // whoever built that configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only these named tables can be observed for changes.
    return new InvalidationTracker(this, "SyncPhoto","FavObject","FollowingObject");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes run in one transaction, so on failure none of the tables is emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SyncPhoto`");
      _db.execSQL("DELETE FROM `FavObject`");
      _db.execSQL("DELETE FROM `FollowingObject`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and then VACUUM reclaim disk space;
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Checks the field without locking first, then checks again inside synchronized(this), so two
  // threads racing here still create only one SyncDao_Impl.
  @Override
  public SyncDao taskDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          _syncDao = new SyncDao_Impl(this);
        }
        return _syncDao;
      }
    }
  }

  @Override
  public FavDao favDao() {
    if (_favDao != null) {
      return _favDao;
    } else {
      synchronized(this) {
        if(_favDao == null) {
          _favDao = new FavDao_Impl(this);
        }
        return _favDao;
      }
    }
  }

  @Override
  public FollowingDao followingDao() {
    if (_followingDao != null) {
      return _followingDao;
    } else {
      synchronized(this) {
        if(_followingDao == null) {
          _followingDao = new FollowingDao_Impl(this);
        }
        return _followingDao;
      }
    }
  }
}
