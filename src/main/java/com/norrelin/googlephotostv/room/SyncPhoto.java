/*
 * Room entity with one row per local_url, which is the non-null primary key, plus a sync flag that
 * SyncDao_Impl stores as 1 or 0.
 */
package com.norrelin.googlephotostv.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class SyncPhoto implements Serializable {

    @PrimaryKey
    @NonNull
    private String local_url;
    /**
     * A boolean field, so it is false until setSync changes it.
     */
    private boolean sync;

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
