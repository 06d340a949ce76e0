/*
 * Room entity keyed by a non-null category, with a required timeSt string and boolean
 * interestLevel.
 */
package com.norrelin.googlephotostv.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class UserInterest {
    @PrimaryKey
    @NonNull
    public String category;

    @NonNull
    public String timeSt;

    public boolean interestLevel;


}
