/*
 * Stores and reads FollowingObject rows for Room, with three text columns: user_id, following_id
 * and timestamp. The constructor builds an insert adapter and a delete adapter on the shared
 * database. insert and remove run them inside transactions. The two queries acquire a pooled
 * statement, map rows into new FollowingObject instances, and close the cursor and release the
 * statement in finally.
 */
package com.norrelin.googlephotostv.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norrelin.googlephotostv.model.FollowingObject;

import java.util.ArrayList;
import java.util.List;

public final class FollowingDao_Impl implements FollowingDao {
  /**
   * Database shared by both adapters and both queries.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfFollowingObject;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFollowingObject;

  public FollowingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT makes a constraint conflict throw. insert then skips setTransactionSuccessful, so
    // endTransaction rolls the write back.
    this.__insertionAdapterOfFollowingObject = new EntityInsertionAdapter<FollowingObject>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `FollowingObject`(`user_id`,`following_id`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FollowingObject value) {
        if (value.getUser_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUser_id());
        }
        if (value.getFollowing_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFollowing_id());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTimestamp());
        }
      }
    };
    // Deletes by timestamp only, so every row sharing the removed object's timestamp goes too. A
    // null timestamp binds NULL and deletes nothing.
    this.__deletionAdapterOfFollowingObject = new EntityDeletionOrUpdateAdapter<FollowingObject>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FollowingObject` WHERE `timestamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FollowingObject value) {
        if (value.getTimestamp() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTimestamp());
        }
      }
    };
  }

  @Override
  public void insert(final FollowingObject task) {
    // Commits only when the adapter insert returns normally; an exception leaves the transaction
    // unmarked and it is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFollowingObject.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final FollowingObject task) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFollowingObject.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FollowingObject> getFolloeings(final String user_id) {
    final String _sql = "SELECT * FROM FollowingObject where user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (user_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, user_id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfFollowingId = _cursor.getColumnIndexOrThrow("following_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<FollowingObject> _result = new ArrayList<FollowingObject>(_cursor.getCount());
      // moveToNext starts before the first row, so each matching row is mapped once.
      while(_cursor.moveToNext()) {
        final FollowingObject _item;
        _item = new FollowingObject();
        _item.setUser_id(_cursor.getString(_cursorIndexOfUserId));
        _item.setFollowing_id(_cursor.getString(_cursorIndexOfFollowingId));
        _item.setTimestamp(_cursor.getString(_cursorIndexOfTimestamp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FollowingObject checkIfExists(final String following_id) {
    final String _sql = "SELECT * FROM FollowingObject where  following_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (following_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, following_id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfFollowingId = _cursor.getColumnIndexOrThrow("following_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final FollowingObject _result;
      if(_cursor.moveToFirst()) {
        _result = new FollowingObject();
        _result.setUser_id(_cursor.getString(_cursorIndexOfUserId));
        _result.setFollowing_id(_cursor.getString(_cursorIndexOfFollowingId));
        _result.setTimestamp(_cursor.getString(_cursorIndexOfTimestamp));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw, so the cursor and pooled statement are always
      // freed.
      _cursor.close();
      _statement.release();
    }
  }
}
