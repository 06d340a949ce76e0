/*
 * Writes and reads SyncPhoto rows, keyed by local_url, for Room. The constructor builds one insert
 * adapter on the shared database, which insert runs in a transaction. checkIfExists acquires a
 * pooled statement, maps at most one row, and frees the cursor and statement in finally.
 */
package com.norrelin.googlephotostv.room;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SyncDao_Impl implements SyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSyncPhoto;

  public SyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncPhoto = new EntityInsertionAdapter<SyncPhoto>(__db) {
      @Override
      public String createQuery() {
        // local_url is the primary key, so inserting a URL already stored throws and the
        // transaction in insert rolls back.
        return "INSERT OR ABORT INTO `SyncPhoto`(`local_url`,`sync`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncPhoto value) {
        if (value.getLocal_url() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocal_url());
        }
        final int _tmp;
        // SQLite has no boolean type; true is stored as 1 and false as 0.
        _tmp = value.isSync() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
  }

  @Override
  public void insert(final SyncPhoto task) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfSyncPhoto.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public SyncPhoto checkIfExists(final String local_url) {
    final String _sql = "SELECT * FROM SyncPhoto where local_url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (local_url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, local_url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalUrl = _cursor.getColumnIndexOrThrow("local_url");
      final int _cursorIndexOfSync = _cursor.getColumnIndexOrThrow("sync");
      final SyncPhoto _result;
      if(_cursor.moveToFirst()) {
        _result = new SyncPhoto();
        _result.setLocal_url(_cursor.getString(_cursorIndexOfLocalUrl));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSync);
        // Any nonzero stored value reads back as true, so 1 gives true and 0 gives false.
        _result.setSync(_tmp != 0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
