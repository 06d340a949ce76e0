/*
 * Stores and reads FavObject rows in the FavObject table through Room. The constructor builds two
 * adapters on the shared RoomDatabase: one inserts all fifteen columns, and one deletes by
 * user_id. List-valued fields go through Converters on the way in and through the matching
 * Converters readers on the way out. Both write methods wrap their adapter in a transaction. Both
 * queries acquire a pooled RoomSQLiteQuery, map cursor rows into new FavObject instances, and
 * close the cursor and release the statement in a finally block.
 */
package com.norrelin.googlephotostv.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class FavDao_Impl implements FavDao {
  /**
   * Database that every adapter statement and query in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insert call, so the SQL is compiled only
   * once.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFavObject;

  /**
   * Deletion adapter whose WHERE clause matches on user_id alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFavObject;

  public FavDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavObject = new EntityInsertionAdapter<FavObject>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE, as FavDao declares: a row whose key is already stored is dropped without
        // error and the existing row is kept.
        return "INSERT OR IGNORE INTO `FavObject`(`document_id`,`googleUser`,`user_id`,`likes`,`views`,`postLikes`,`category`,`status_image_path`,`status_message`,`timestamp`,`type`,`boostOptions`,`postPrivacy`,`tags`,`messageReplyList`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers 1 to 15 must follow the column order in createQuery. Reordering one
      // without the other writes values into the wrong columns. Each nullable value is bound as
      // SQL NULL rather than an empty string.
      @Override
      public void bind(SupportSQLiteStatement stmt, FavObject value) {
        if (value.getDocument_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDocument_id());
        }
        final String _tmp;
        // googleUser is stored as the single string Converters.fromObjectList returns. A null
        // result becomes a NULL column, which checkIfExists and getFavouritesList pass back
        // through fromSimpleString.
        _tmp = Converters.fromObjectList(value.getGoogleUser());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUser_id());
        }
        if (value.getLikes() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLikes());
        }
        // views and postLikes are bound as numbers with no null branch. Both queries read them
        // back with getInt.
        stmt.bindLong(5, value.getViews());
        stmt.bindLong(6, value.getPostLikes());
        if (value.getCategory() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCategory());
        }
        if (value.getStatus_image_path() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStatus_image_path());
        }
        if (value.getStatus_message() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStatus_message());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTimestamp());
        }
        if (value.getType() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getType());
        }
        final String _tmp_1;
        // The boost, privacy, tags and reply lists each become one text column here. The queries
        // below rebuild them with fromBoostString, fromPrivacyString, fromString and
        // fromMessageString.
        _tmp_1 = Converters.fromBoostList(value.getBoostOptions());
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = Converters.fromPrivacyList(value.getPostPrivacy());
        if (_tmp_2 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = Converters.fromArrayList(value.getTags());
        if (_tmp_3 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = Converters.fromMessageArrayList(value.getMessageReplyList());
        if (_tmp_4 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_4);
        }
      }
    };
    // Removing one FavObject deletes every stored row that shares its user_id. If user_id is null,
    // the bound NULL makes `user_id = NULL` false in SQL, so no row is deleted.
    this.__deletionAdapterOfFavObject = new EntityDeletionOrUpdateAdapter<FavObject>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FavObject` WHERE `user_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavObject value) {
        if (value.getUser_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUser_id());
        }
      }
    };
  }

  @Override
  public void insert(final FavObject task) {
    // setTransactionSuccessful runs only after the insert returns, so an exception skips it and
    // endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFavObject.insert(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handle runs the user_id delete for this object inside a transaction, committed only if the
   * delete returns normally.
   */
  @Override
  public void remove(final FavObject task) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfFavObject.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Matches on the timestamp column and returns the first matching row as a new FavObject, or null
   * when nothing matches. A null timeSt binds NULL, which equals no row, so the result is null.
   */
  @Override
  public FavObject checkIfExists(final String timeSt) {
    final String _sql = "SELECT * FROM FavObject where timestamp = ?";
    // The second argument is the number of ? placeholders, here one. The pooled statement is
    // handed back by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (timeSt == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, timeSt);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if the table lacks a column, rather than returning -1.
      final int _cursorIndexOfDocumentId = _cursor.getColumnIndexOrThrow("document_id");
      final int _cursorIndexOfGoogleUser = _cursor.getColumnIndexOrThrow("googleUser");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfLikes = _cursor.getColumnIndexOrThrow("likes");
      final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
      final int _cursorIndexOfPostLikes = _cursor.getColumnIndexOrThrow("postLikes");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfStatusImagePath = _cursor.getColumnIndexOrThrow("status_image_path");
      final int _cursorIndexOfStatusMessage = _cursor.getColumnIndexOrThrow("status_message");
      final int _cursorIndexOfTimestamp2 = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBoostOptions = _cursor.getColumnIndexOrThrow("boostOptions");
      final int _cursorIndexOfPostPrivacy = _cursor.getColumnIndexOrThrow("postPrivacy");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMessageReplyList = _cursor.getColumnIndexOrThrow("messageReplyList");
      final FavObject _result;
      // Only the first row is mapped. If several rows share a timestamp, the query has no ORDER
      // BY, so which one comes back is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new FavObject();
        _result.setDocument_id(_cursor.getString(_cursorIndexOfDocumentId));
        _result.setGoogleUser(Converters.fromSimpleString(_cursor.getString(_cursorIndexOfGoogleUser)));
        _result.setUser_id(_cursor.getString(_cursorIndexOfUserId));
        _result.setLikes(_cursor.getString(_cursorIndexOfLikes));
        _result.setViews(_cursor.getInt(_cursorIndexOfViews));
        _result.setPostLikes(_cursor.getInt(_cursorIndexOfPostLikes));
        _result.setCategory(_cursor.getString(_cursorIndexOfCategory));
        _result.setStatus_image_path(_cursor.getString(_cursorIndexOfStatusImagePath));
        _result.setStatus_message(_cursor.getString(_cursorIndexOfStatusMessage));
        _result.setTimestamp(_cursor.getString(_cursorIndexOfTimestamp2));
        _result.setType(_cursor.getString(_cursorIndexOfType));
        _result.setBoostOptions(Converters.fromBoostString(_cursor.getString(_cursorIndexOfBoostOptions)));
        _result.setPostPrivacy(Converters.fromPrivacyString(_cursor.getString(_cursorIndexOfPostPrivacy)));
        _result.setTags(Converters.fromString(_cursor.getString(_cursorIndexOfTags)));
        _result.setMessageReplyList(Converters.fromMessageString(_cursor.getString(_cursorIndexOfMessageReplyList)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every stored row, highest views first. An empty table yields an empty list, never
   * null.
   */
  @Override
  public List<FavObject> getFavouritesList() {
    final String _sql = "SELECT * FROM FavObject ORDER BY views  DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDocumentId = _cursor.getColumnIndexOrThrow("document_id");
      final int _cursorIndexOfGoogleUser = _cursor.getColumnIndexOrThrow("googleUser");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfLikes = _cursor.getColumnIndexOrThrow("likes");
      final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
      final int _cursorIndexOfPostLikes = _cursor.getColumnIndexOrThrow("postLikes");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final int _cursorIndexOfStatusImagePath = _cursor.getColumnIndexOrThrow("status_image_path");
      final int _cursorIndexOfStatusMessage = _cursor.getColumnIndexOrThrow("status_message");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfBoostOptions = _cursor.getColumnIndexOrThrow("boostOptions");
      final int _cursorIndexOfPostPrivacy = _cursor.getColumnIndexOrThrow("postPrivacy");
      final int _cursorIndexOfTags = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfMessageReplyList = _cursor.getColumnIndexOrThrow("messageReplyList");
      // The list is sized from the cursor's row count so adding each row does not regrow it.
      final List<FavObject> _result = new ArrayList<FavObject>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // stops after the last.
      while(_cursor.moveToNext()) {
        final FavObject _item;
        _item = new FavObject();
        _item.setDocument_id(_cursor.getString(_cursorIndexOfDocumentId));
        _item.setGoogleUser(Converters.fromSimpleString(_cursor.getString(_cursorIndexOfGoogleUser)));
        _item.setUser_id(_cursor.getString(_cursorIndexOfUserId));
        _item.setLikes(_cursor.getString(_cursorIndexOfLikes));
        _item.setViews(_cursor.getInt(_cursorIndexOfViews));
        _item.setPostLikes(_cursor.getInt(_cursorIndexOfPostLikes));
        _item.setCategory(_cursor.getString(_cursorIndexOfCategory));
        _item.setStatus_image_path(_cursor.getString(_cursorIndexOfStatusImagePath));
        _item.setStatus_message(_cursor.getString(_cursorIndexOfStatusMessage));
        _item.setTimestamp(_cursor.getString(_cursorIndexOfTimestamp));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _item.setBoostOptions(Converters.fromBoostString(_cursor.getString(_cursorIndexOfBoostOptions)));
        _item.setPostPrivacy(Converters.fromPrivacyString(_cursor.getString(_cursorIndexOfPostPrivacy)));
        _item.setTags(Converters.fromString(_cursor.getString(_cursorIndexOfTags)));
        _item.setMessageReplyList(Converters.fromMessageString(_cursor.getString(_cursorIndexOfMessageReplyList)));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed even when a converter throws partway through the rows.
      _cursor.close();
      _statement.release();
    }
  }
}
