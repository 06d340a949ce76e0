/*
 * Shows a list of report reasons loaded from the Firebase "reportReasons" node and turns the
 * chosen reason into a ReportItem. The report type, content id, reporter id and reported user
 * arrive as intent extras in onCreate. A tap copies them, with the reason and a timestamp, into
 * the item, which is passed on to BlockUserScreen.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.norrelin.googlephotostv.adapter.ReportReasonAdapter;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.ReportType;

import java.util.ArrayList;

public class ReportContentScreen extends AppCompatActivity {
    private static final String TAG = "ReportContentScreen";

    ListView listView;
    ReportReasonAdapter reportReasonAdapter;
    ArrayList<String> reportReasonsList;
    GoogleUser reportedUserID;

    ReportType selectedReportType = ReportType.CONTENT;
    String contentID = "";
    String reporterID = "";
    String reportReason = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_content_screen);

        // A "type" extra of "c", in any letter case, marks a content report; any other value marks
        // a user report.
        selectedReportType = getIntent().getStringExtra("type").equalsIgnoreCase("c") ? ReportType.CONTENT : ReportType.USER;
        contentID = getIntent().getStringExtra("contentID");
        reporterID = getIntent().getStringExtra("reporterID");
        // The reported user arrives as a serialized GoogleUser object, not as an id string,
        // despite the field name.
        reportedUserID = (GoogleUser) getIntent().getSerializableExtra("reportedUserID");

        listView = findViewById(R.id.reportReasonList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The list has no adapter until the Firebase read completes, so no tap can arrive
                // before `reportReasonsList` is set.
                reportReason = reportReasonsList.get(position);

                ReportItem reportItem = new ReportItem();
                reportItem.setReportReason(reportReason);
                reportItem.setReportType(selectedReportType);
                reportItem.setContentID(contentID);
                reportItem.setReporterID(reporterID);
                reportItem.setReportedUserID(reportedUserID);
                // The timestamp is the current epoch time in milliseconds, stored as a decimal
                // string.
                reportItem.setTimeStamp(System.currentTimeMillis() + "");

                startActivity(new Intent(ReportContentScreen.this, BlockUserScreen.class).putExtra("report", reportItem));
                // Finishing here means that going back from BlockUserScreen skips the reason list.
                finish();

            }
        });

        setupReportList();
    }

    private void setupReportList() {


        // The reasons are read once; later changes to the node do not refresh the list.
        FirebaseDatabase.getInstance().getReference().child("reportReasons").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    GenericTypeIndicator<ArrayList<String>> t = new GenericTypeIndicator<ArrayList<String>>() {
                    };
                    // The node is read as an ordered list of strings, so each reason's position in
                    // the node matches its row position in the list.
                    reportReasonsList = snapshot.getValue(t);
                    Log.e(TAG, "onDataChange: " + snapshot.toString());

                    reportReasonAdapter = new ReportReasonAdapter(ReportContentScreen.this, reportReasonsList);
                    listView.setAdapter(reportReasonAdapter);


                } catch (Exception e) {
                    // A read or adapter failure is only printed, leaving the list empty and the
                    // screen open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }
}
