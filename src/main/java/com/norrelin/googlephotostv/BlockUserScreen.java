/*
 * Shows a confirmation screen for a report or a block. On confirm it writes the ReportItem to the
 * realtime database, then appends it to the locally saved "user_reports" list and closes. The
 * local list changes only after the database write succeeds, so a failed write leaves both
 * unchanged and keeps the screen open.
 */
package com.norrelin.googlephotostv;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.utils.Constants;

import java.util.ArrayList;

/**
 * Confirms the ReportItem passed as the "report" extra: reportStatus 1 is a block, 0 a report.
 * block_btn stores it in RTDB reports/<timeStamp> and adds it to the "user_reports" list, which
 * the wall reads to hide blocked users.
 */
public class BlockUserScreen extends AppCompatActivity {

    ReportItem reportItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_user_screen);

        reportItem = (ReportItem) getIntent().getSerializableExtra("report");
        // Any status other than 1 gets the plain report texts.
        boolean block = reportItem.getReportStatus() == 1;

        ((TextView) findViewById(R.id.titleTxt)).setText(block ? R.string.block_lbl : R.string.report_only);
        ((TextView) findViewById(R.id.descTxt)).setText(block ? R.string.block_sentence : R.string.report_semtence);
        TextView block_btn = findViewById(R.id.block_btn);
        block_btn.setText(block ? R.string.block : R.string.report);
        block_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReport();
            }
        });
    }

    void saveReport() {
        // The timeStamp is the child key, so two items with the same timeStamp overwrite each
        // other under reports.
        FirebaseDatabase.getInstance().getReference().child("reports").child(reportItem.getTimeStamp()).setValue(reportItem).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Reads the stored list back, appends to it, and saves the whole list again as
                    // Gson JSON; null means nothing was saved yet, so a fresh list is started.
                    ArrayList<ReportItem> reportItems = Constants.getReportList(BlockUserScreen.this, "user_reports");
                    if (reportItems == null) {
                        reportItems = new ArrayList<>();
                    }
                    reportItems.add(reportItem);
                    Constants.saveReportList(BlockUserScreen.this, "user_reports", new Gson().toJson(reportItems));
                    Toast.makeText(BlockUserScreen.this, reportItem.getReportStatus() == 1 ? "User Blocked" : "Reported", Toast.LENGTH_SHORT).show();
                    // Closing returns to whichever screen opened this one.
                    finish();
                }
            }
        });
    }
}
