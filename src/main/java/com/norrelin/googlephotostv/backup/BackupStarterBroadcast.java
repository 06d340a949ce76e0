/*
 * Starts PhotoBackupService as a foreground service whenever this receiver gets a broadcast,
 * passing "start_backup" in the inputExtra extra.
 */
package com.norrelin.googlephotostv.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class BackupStarterBroadcast extends BroadcastReceiver {
    private static final String TAG = "BackupStarterBroadcast";


    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "onReceive: RECEIVED " );
        startService(context);


    }


    public void startService(Context context){
        Intent serviceIntent = new Intent(context, PhotoBackupService.class);
        serviceIntent.putExtra("inputExtra", "start_backup");

        // On Android 8.0 and later the started service must call startForeground soon after it
        // starts.
        ContextCompat.startForegroundService(context, serviceIntent);
    }

}
