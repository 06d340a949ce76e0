/*
 * Declares the Room operations on FollowingObject: an insert that aborts on conflict, delete, a
 * per-user list, and a lookup by following_id.
 */
package com.norrelin.googlephotostv.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.norrelin.googlephotostv.model.FollowingObject;

import java.util.List;

@Dao
public interface FollowingDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    public void insert(FollowingObject followingObject);

    @Delete
    public void remove(FollowingObject to_delete);


    @Query("SELECT * FROM FollowingObject where user_id = :user_id")
    public List<FollowingObject> getFolloeings(String user_id);

    /**
     * Returns a single object even if several rows share the following_id.
     */
    @Query("SELECT * FROM FollowingObject where  following_id = :following_id")
    public FollowingObject checkIfExists(String following_id);

}
