package com.norrelin.googlephotostv.room;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the app's one Room database. Screens call the DAOs on the main thread, so the database
 * allows main-thread queries.
 */
public class DatabaseClient {

    private static DatabaseClient mInstance;
    private final Context mCtx;
    private final AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        mCtx = context.getApplicationContext();
        appDatabase = Room.databaseBuilder(mCtx, AppDatabase.class, "photos_tv_db")
                .allowMainThreadQueries()
                .build();
    }

    /**
     * A new application (a new process) gets a new client.
     */
    public static synchronized DatabaseClient getInstance(Context context) {
        if (mInstance == null || mInstance.mCtx != context.getApplicationContext()) {
            mInstance = new DatabaseClient(context);
        }
        return mInstance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
