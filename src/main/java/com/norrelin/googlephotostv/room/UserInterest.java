package com.norrelin.googlephotostv.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class UserInterest {
    /**
     * One row per category, since category is the primary key.
     */
    @PrimaryKey
    @NonNull
    private String category;

    /**
     * Non-null, so the column is NOT NULL.
     */
    @NonNull
    private String timeSt;

    private boolean interestLevel;


}
