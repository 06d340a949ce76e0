/*
 * Bottom sheet that lets the user block, unblock or report another user, or pick one of that
 * user's posts to report. The caller creates it with newInstance and must then call
 * setReportUsers, setUser_posts_data and setUser_blocked before it is shown, because bindViews
 * reads all of them. The sheet steps from general options to account reasons to a confirm panel
 * whose reason is written to the Firebase "reports" node. Post reports and free-form account
 * reports go to ReportContentScreen, and blocking goes to BlockUserScreen. Unblocking edits both
 * Firebase and the block list stored locally under "user_reports".
 */
package com.norrelin.googlephotostv.frames;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.BlockUserScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.ReportContentScreen;
import com.norrelin.googlephotostv.adapter.WallGridAdapter;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.ReportType;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ReportBottomFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "ActionBottomDialog";

    TextView block_account, report_post, report_account, report_btn, cancel_btn, report_title, report_reason,
    pretend_someone, pretend_me ,something_else;
    GridView user_post_list;
    /**
     * The user being reported; it is passed whole as an intent extra, so its class must be
     * Serializable or Parcelable.
     */
    GoogleUser reported_user;
    /**
     * Posts shown in the grid; a clicked grid position indexes this list directly.
     */
    ArrayList <StatusObject> user_posts_data;
    WallGridAdapter wallGridAdapter;
    /**
     * Decides both the block button's label and whether a click blocks or unblocks; it is set back
     * to false after an unblock completes.
     */
    boolean user_blocked =false;
    LinearLayout general_lay, account_lay, final_lay;

    String reporter_id, reporter_name;
    /**
     * Local copy of block reports, loaded by getBlockList before the views are bound and searched
     * by unblockUser.
     */
    ArrayList<ReportItem> reportItems;

    public  static ReportBottomFragment newInstance(){
        return new ReportBottomFragment();
    }

    public void setUser_blocked(boolean user_blocked) {
        this.user_blocked = user_blocked;
    }

    /**
     * A null list becomes empty so the grid adapter always gets a list; a non-null list is kept by
     * reference and must be an ArrayList, since it is cast rather than copied.
     */
    public void setUser_posts_data(List<StatusObject> user_posts_data) {

        if(user_posts_data == null){
            this.user_posts_data = new ArrayList<>();
        }else{
            this.user_posts_data = (ArrayList<StatusObject>) user_posts_data;
        }
    }

    public void setReportUsers(String reporter_id, String reporter_name, GoogleUser reported_user) {
        this.reporter_id = reporter_id;
        this.reporter_name = reporter_name;
        this.reported_user = reported_user;
    }
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Opens the sheet fully expanded instead of at its peek height.
            BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            return dialog;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.bottom_sheet_profile, container, false);
            // Loads the block list first so reportItems exists before any unblock click can use
            // it.
            getBlockList();
            bindViews(view);
            return view;
        }


        private void bindViews(View view) {

            general_lay = view.findViewById(R.id.general_reporting_options_layout);
            account_lay = view.findViewById(R.id.account_reporting_options_layout);
            final_lay = view.findViewById(R.id.final_reporting_action_layout);

            block_account = view.findViewById(R.id.block_account);
            report_post = view.findViewById(R.id.report_post);
            report_account = view.findViewById(R.id.report_account);
            user_post_list = view.findViewById(R.id.report_post_list);

            // Only the blocked case changes the label; otherwise the layout's own text stays.
            if(user_blocked){
                block_account.setText("Unblock");
            }
            block_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(user_blocked){
                        unblockUser(reported_user);
                    }else{
                        // Blocking records the reason "Unknown" and leaves the rest to
                        // BlockUserScreen.
                        blockUser("Unknown");
                    }
                }
            });
            wallGridAdapter = new WallGridAdapter(user_posts_data, getActivity());
            user_post_list.setAdapter(wallGridAdapter);
            // Fires when the selection changes, such as focus moving with a keypad or remote, not
            // on a click; the adapter marks the position and the grid redraws.
            user_post_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    wallGridAdapter.setSelected(position);
                    wallGridAdapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            user_post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intt = new Intent(getActivity(), ReportContentScreen.class);
                    intt.putExtra("type", "c");
                    // The post's timestamp serves as its content id, so type "c" names one post,
                    // while the something-else path sends type "u" with "NON".
                    intt.putExtra("contentID", user_posts_data.get(position).getTimestamp());
                    intt.putExtra("reporterID", reporter_id);
                    intt.putExtra("reportedUserID", reported_user);
                    startActivity(intt);
                    dismiss();
                }
            });

            report_post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swaps the general options for the post grid; clicking a post then opens
                    // ReportContentScreen.
                    general_lay.setVisibility(View.GONE);
                    user_post_list.setVisibility(View.VISIBLE);

                }
            });

            report_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    general_lay.setVisibility(View.GONE);
                    account_lay.setVisibility(View.VISIBLE);

                }
            });

            pretend_someone = view.findViewById(R.id.someone_else_btn);
            pretend_me = view.findViewById(R.id.pretending_me_btn);
            something_else = view.findViewById(R.id.something_else_btn);

            pretend_someone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves to the confirm panel with a fixed reason; report_title and
                    // report_reason are assigned further down in bindViews but are only read at
                    // click time, after they exist.
                    account_lay.setVisibility(View.GONE);
                    final_lay.setVisibility(View.VISIBLE);
                    report_title.setText("You are reporting " + reported_user.getUser_name());
                    report_reason.setText(reported_user.getUser_name() + " is pretending to be someone else");
                }
            });

            pretend_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    account_lay.setVisibility(View.GONE);
                    final_lay.setVisibility(View.VISIBLE);
                    report_title.setText("You are reporting " + reported_user.getUser_name());
                    // With a reported user named A and reporter B, the panel reads "A is
                    // pretending to be B".
                    report_reason.setText(reported_user.getUser_name() + " is pretending to be " + reporter_name);
                }
            });

            something_else.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // This reason needs free text, so it goes to ReportContentScreen instead of
                    // the confirm panel.
                    Intent intt = new Intent(getActivity(), ReportContentScreen.class);
                    intt.putExtra("type", "u");
                    intt.putExtra("contentID", "NON");
                    intt.putExtra("reporterID", reporter_id);
                    intt.putExtra("reportedUserID", reported_user);
                    startActivity(intt);
                    dismiss();

                }
            });


            report_title = view.findViewById(R.id.profile_report_title);
            report_reason = view.findViewById(R.id.profile_report_reason_txt);
            report_btn = view.findViewById(R.id.report_btn);
            cancel_btn = view.findViewById(R.id.cancel_btn);

            report_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whatever reason text the confirm panel shows is sent as the report.
                    reportUser(report_reason.getText().toString());
                }
            });

            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

        }

        @Override
        public void onClick(View v) {

        }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState){
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Builds a USER report with no content id; the current time in milliseconds, as a string,
         * is both its timestamp and its key under "reports".
         */
        void reportUser(String reason_msg){
            ReportItem reportItem = new ReportItem();
            reportItem.setReportReason(reason_msg);
            reportItem.setReportType(ReportType.USER);
            reportItem.setContentID("NON");
            reportItem.setReporterID(reporter_id);
            reportItem.setReportedUserID(reported_user);
            reportItem.setTimeStamp(System.currentTimeMillis()+"");

            // The toast and dismiss run once the write completes.
            FirebaseDatabase.getInstance().getReference().child("reports").child(reportItem.getTimeStamp()).setValue(reportItem).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Toast.makeText(getActivity(), "User Reported", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            });
        }

        /**
         * Finds the first report with status 1 whose reported user id matches, ignoring case, and
         * deletes it; status 1 is what blockUser sets when it builds a block report.
         */
        void unblockUser(GoogleUser googleUser){
            int index = -1;
            for(int i = 0; i < reportItems.size(); i++){
                if(reportItems.get(i).getReportStatus() == 1 && reportItems.get(i).getReportedUserID().getUser_id().equalsIgnoreCase(googleUser.getUser_id())){
                    index = i;
                    break;
                }
            }

            // The entry leaves the in-memory list at once, but the list is saved locally only
            // inside the Firebase completion callback.
            String timeStamp = reportItems.get(index).getTimeStamp();
            reportItems.remove(index);
            FirebaseDatabase.getInstance().getReference().child("reports").child(timeStamp).removeValue(new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                    // Overwrites the stored list with the remaining entries as JSON; the label and
                    // the flag change only here, after the remote delete completes.
                    Constants.saveReportList(getActivity(), "user_reports", new Gson().toJson(reportItems));
                    Toast.makeText(getActivity(), "Unblocked", Toast.LENGTH_SHORT).show();
                    block_account.setText("Block");
                    user_blocked = false;
                }
            });
        }

        void getBlockList(){

            // Can return null when nothing is stored, which becomes an empty list.
            reportItems = Constants.getReportList(getActivity(), "user_reports");
            if(reportItems == null){
                reportItems = new ArrayList<>();
            }
        }

        /**
         * Builds a block report with status 1, the marker unblockUser searches for, and hands it
         * to BlockUserScreen instead of writing it here; this method neither dismisses the sheet
         * nor changes user_blocked.
         */
        void blockUser(String reason_msg){

            Intent intent = new Intent(getActivity(), BlockUserScreen.class);

            ReportItem reportItem = new ReportItem();
            reportItem.setReportReason(reason_msg);
            reportItem.setReportType(ReportType.USER);
            reportItem.setContentID("NON");
            reportItem.setReporterID(reporter_id);
            reportItem.setReportedUserID(reported_user);
            reportItem.setReportStatus(1);
            reportItem.setTimeStamp(System.currentTimeMillis()+"");
            intent.putExtra("report", reportItem);
            startActivity(intent);
        }

    }
