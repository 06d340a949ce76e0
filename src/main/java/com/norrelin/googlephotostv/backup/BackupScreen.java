/*
 * Connects the backup screen to PhotoBackupService in both directions: intents go to the service
 * to start or stop work, and broadcasts come back as short text messages that update the views.
 * The receiver is registered from onCreate to onDestroy, so the screen shows only broadcasts
 * received while this instance exists.
 */
package com.norrelin.googlephotostv.backup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.norrelin.googlephotostv.R;

/**
 * Runs a backup and shows its progress. Started by ChooosePhotosBackup with isAll, list, albumId and
 * albumName, it starts PhotoBackupService; opened from the service's notification (no extras), it only
 * shows the progress the service broadcasts ("RECEIVE_MESSAGE", extra m).
 */
public class BackupScreen extends AppCompatActivity {
    TextView backupMessage, uploadCountTxt, cancelBtn;
    ImageView currentPhoto;

    /**
     * Messages are told apart by prefix: "p-" carries the URI of the photo being sent, "c-" the
     * count still to go, and the two fixed words end the run.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("m");
            if (message.startsWith("p-")) {
                backupMessage.setText("Backing up " + Uri.parse(message.substring(2)).getLastPathSegment());
                Glide.with(BackupScreen.this).load(message.substring(2)).placeholder(R.drawable.placeholder).into(currentPhoto);
            } else if (message.startsWith("c-")) {
                // With "c-17" the text becomes "17 left"; the number is shown exactly as received.
                uploadCountTxt.setText(message.substring(2) + " left");
            } else if (message.equals("complete")) {
                findViewById(R.id.backup_progress_lay).setVisibility(View.GONE);
                findViewById(R.id.backup_complete_lay).setVisibility(View.VISIBLE);
            } else if (message.equals("cancelled")) {
                backupMessage.setText("Backup cancelled");
                // Only the spinner and the cancel button are hidden; the progress layout stays up
                // with the cancelled text.
                findViewById(R.id.backup_progress).setVisibility(View.GONE);
                cancelBtn.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_screen);
        backupMessage = findViewById(R.id.backup_message);
        uploadCountTxt = findViewById(R.id.upload_count_txt);
        currentPhoto = findViewById(R.id.current_bc_photo);
        cancelBtn = findViewById(R.id.cancel_btn);

        IntentFilter filter = new IntentFilter("RECEIVE_MESSAGE");
        // From API 33 a runtime receiver must declare its export state; a non-exported receiver
        // does not get broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping is sent to the service as a command; the screen changes only when the
                // service answers with "cancelled".
                startService(new Intent(BackupScreen.this, PhotoBackupService.class).putExtra("inputExtra", "stop_backup"));
            }
        });

        // The service writes albumId into every batchCreate body whenever the extra exists, so an
        // empty id (no album chosen) is left out.
        if (savedInstanceState == null && getIntent().hasExtra("isAll")) {
            // savedInstanceState is null only on first creation, so recreation such as a rotation
            // does not start a second backup; the isAll extra tells a start from
            // ChooosePhotosBackup apart from a reopen from the notification.
            Intent serviceIntent = new Intent(this, PhotoBackupService.class);
            serviceIntent.putExtra("inputExtra", "start_backup");
            // A list is passed only for a partial backup; when isAll is true the service gets no
            // list.
            if (!getIntent().getBooleanExtra("isAll", false)) {
                serviceIntent.putExtra("list", getIntent().getStringExtra("list"));
            }
            String albumId = getIntent().getStringExtra("albumId");
            if (albumId != null && !albumId.isEmpty()) {
                serviceIntent.putExtra("albumId", albumId);
            }
            ContextCompat.startForegroundService(this, serviceIntent);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
