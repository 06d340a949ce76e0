/*
 * Room query methods for FavObject rows: a list ordered by views with the highest first, plus
 * insert, a single-row lookup and delete.
 */
package com.norrelin.googlephotostv.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FavDao {

    @Query("SELECT * FROM FavObject ORDER BY views  DESC" )
    List<FavObject> getFavouritesList();

    /**
     * With IGNORE, inserting a row whose user_id already exists leaves the stored row unchanged
     * and throws nothing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(FavObject favObject);

    /**
     * Callers pass the post's timestamp, as FavDao_Impl matches it.
     */
    @Query("SELECT * FROM FavObject WHERE timestamp = :postId LIMIT 1")
    FavObject checkIfExists(String postId);

    @Delete
    void remove(FavObject post);
}
