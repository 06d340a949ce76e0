/*
 * Room operations on SyncPhoto: an insert that aborts on a conflict, and a lookup by local_url.
 */
package com.norrelin.googlephotostv.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SyncDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    public void insert(SyncPhoto task);

    @Query("SELECT * FROM SyncPhoto where local_url = :local_url")
    public SyncPhoto checkIfExists(String local_url);

}
