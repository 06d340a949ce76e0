/*
 * Declares the Room database at schema version 4 with three entity tables, Converters for
 * non-primitive columns, and one DAO accessor per table.
 */
package com.norrelin.googlephotostv.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.norrelin.googlephotostv.model.FollowingObject;

@Database(entities = {SyncPhoto.class,FavObject.class, FollowingObject.class}, version = 4)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract SyncDao taskDao();

    public abstract FavDao favDao();

    public abstract FollowingDao followingDao();
}
