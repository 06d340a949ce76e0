/*
 * Tests of report, block, unblock and ban flows, run against Firebase Realtime Database and
 * Firestore through the Firebase singletons and AppHost. The report sheet is shown in the bare
 * Host activity, with one seeded post by "u-alex" and "u-robin" as the reporter. Taps go through
 * tap, which settles so that started screens and writes can be seen. Results are read back from
 * the "reports" node, from the "user_reports" list kept through Constants, and from the
 * "tv_users_community_ban" collection. banSheet is static so NotificationsTest can open the same
 * ban sheet.
 */
package com.norrelin.googlephotostv.moderation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.gson.Gson;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.BlockUserScreen;
import com.norrelin.googlephotostv.PrivacyScreen;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.ReportContentScreen;
import com.norrelin.googlephotostv.SplashScreen;
import com.norrelin.googlephotostv.frames.BanFragment;
import com.norrelin.googlephotostv.frames.ReportBottomFragment;
import com.norrelin.googlephotostv.model.CommunityBan;
import com.norrelin.googlephotostv.model.GoogleUser;
import com.norrelin.googlephotostv.model.ReportItem;
import com.norrelin.googlephotostv.model.ReportType;
import com.norrelin.googlephotostv.model.StatusObject;
import com.norrelin.googlephotostv.notifications.DisplayBanScreen;
import com.norrelin.googlephotostv.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Reports, blocks and bans (jobs M1-M13). */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

    /** Plays the screen that shows the sheets (ProfileScreen, AllStatusWall). */
    public static class Host extends AppCompatActivity { }

    /**
     * One AppHost per test instance launches the activities and settles the background work.
     */
    private final AppHost host = new AppHost();
    private final GoogleUser alex = new GoogleUser();
    /**
     * This list holds the single post handed to the report sheet. Its timestamp is what a post
     * report sends as contentID.
     */
    private final ArrayList<StatusObject> posts = new ArrayList<>();

    /**
     * The constructor runs once per test and builds the reported user and one post. The post's
     * timestamp "1700000000000" is the value the post report tests expect as contentID.
     */
    public ModerationTest() {
        alex.setUser_id("u-alex");
        alex.setUser_name("Alex");
        StatusObject post = new StatusObject();
        post.setTimestamp("1700000000000");
        post.setUser_id("u-alex");
        post.setGoogleUser(alex);
        post.setStatus_image_path("wall/p1.jpg");
        posts.add(post);
    }

    /** Shows the report sheet as ProfileScreen.reportOptions does. */
    private View reportSheet(boolean blocked) {
        // The setup follows the app's own: the blocked flag picks the Block or Unblock label, the
        // posts fill the post grid, and setReportUsers supplies the reporter's id and name
        // together with the reported user.
        ReportBottomFragment sheet = ReportBottomFragment.newInstance();
        sheet.setUser_blocked(blocked);
        sheet.setUser_posts_data(posts);
        sheet.setReportUsers("u-robin", "Robin", alex);
        return show(sheet);
    }

    private View show(DialogFragment sheet) {
        // Every call launches a new Host and shows the sheet in its fragment manager. Settling
        // makes the sheet create its view before getView is read.
        sheet.show(host.launch(Host.class).getSupportFragmentManager(), "sheet");
        host.settle();
        return sheet.getView();
    }

    private void tap(View root, int id) {
        root.findViewById(id).performClick();
        host.settle();
    }

    private List<ReportItem> reports() {
        List<ReportItem> list = new ArrayList<>();
        // Each child under "reports" is read back as a ReportItem, in the order the database
        // returns them.
        for (DataSnapshot s : host.rtdb("reports").getChildren()) list.add(s.getValue(ReportItem.class));
        return list;
    }

    private List<String> texts() {
        // Collects the texts shown by the top activity, which are used to check the confirmation
        // wording.
        return AppHost.texts(host.top().getWindow().getDecorView());
    }

    private List<ReportItem> savedList() {
        // Reads the report list that the app keeps on the device under the key "user_reports".
        return Constants.getReportList(RuntimeEnvironment.getApplication(), "user_reports");
    }

    @Test
    public void blockConfirmsAndRecordsAReportWithStatusOne() { // M1, M8
        // The wall's splash has read this user's reports earlier in the process.
        RuntimeEnvironment.getApplication().getSharedPreferences("com_photo_prefs", 0).edit().putString("user_id", "u-robin").commit();
        // The splash screen is started with START_UP false so it only loads data and does not run
        // a full start-up. The launch is typed as Activity because the screen shown at the end may
        // differ.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class).putExtra(SplashScreen.START_UP, false), Activity.class);
        tap(reportSheet(false), R.id.block_account);
        // The block button opens BlockUserScreen for confirmation, and nothing is written until
        // block_btn is pressed.
        host.top(BlockUserScreen.class);
        assertTrue(texts().contains("Block this account?"));
        host.click(R.id.block_btn);

        host.top(Host.class);
        List<ReportItem> stored = reports();
        assertEquals(1, stored.size());
        // reportStatus 1 marks the report as a block, while a plain report keeps status 0.
        assertEquals(1, stored.get(0).getReportStatus());
        assertEquals("u-alex", stored.get(0).getReportedUserID().getUser_id());
        assertEquals("u-robin", stored.get(0).getReporterID());
        // The node's key equals the report's timestamp, so a block can be found again and removed
        // by its timestamp.
        assertEquals(stored.get(0).getTimeStamp(), host.rtdb("reports").getChildren().iterator().next().getKey());
        assertEquals(1, savedList().size());
        assertEquals(1, savedList().get(0).getReportStatus());
    }

    @Test
    public void unblockRemovesTheBlockNotAnEarlierReport() { // M2: a block is a report with reportStatus 1
        ArrayList<ReportItem> mine = new ArrayList<>();
        // Two reports are made by the same reporter on the same user. The first has status 0 and
        // key "100", and the second has status 1 and key "101", from "10" + status.
        for (int status = 0; status < 2; status++) {
            ReportItem item = new ReportItem();
            item.setReportType(ReportType.USER);
            item.setReportedUserID(alex);
            item.setReporterID("u-robin");
            item.setReportStatus(status);
            item.setTimeStamp("10" + status);
            FirebaseDatabase.getInstance().getReference().child("reports").child(item.getTimeStamp()).setValue(item);
            mine.add(item);
        }
        // Both reports are also saved locally as a JSON array, the form that
        // Constants.getReportList reads back.
        Constants.saveReportList(RuntimeEnvironment.getApplication(), "user_reports", new Gson().toJson(mine));

        View sheet = reportSheet(true);
        assertEquals("Unblock", ((TextView) sheet.findViewById(R.id.block_account)).getText().toString());
        tap(sheet, R.id.block_account);

        assertEquals("Block", ((TextView) sheet.findViewById(R.id.block_account)).getText().toString());
        // Unblocking deletes only the status-1 entry, both in the database and in the local list.
        // The earlier report "100" stays in both places.
        assertFalse(host.rtdb("reports/101").exists());
        assertTrue(host.rtdb("reports/100").exists());
        assertEquals(1, savedList().size());
        assertEquals("100", savedList().get(0).getTimeStamp());
    }

    @Test
    public void reportAPostWithAReasonFromTheList() { // M3, M6, M7, M8
        // These three reasons are seeded in order, so adapter position 1 should be "Nudity".
        FirebaseDatabase.getInstance().getReference().child("reportReasons").setValue(Arrays.asList("Spam", "Nudity", "Violence"));
        View sheet = reportSheet(false);
        tap(sheet, R.id.report_post);
        // Choosing Report post hides the general options and shows the grid of the user's posts.
        assertEquals(View.GONE, sheet.findViewById(R.id.general_reporting_options_layout).getVisibility());
        AdapterView<?> grid = sheet.findViewById(R.id.report_post_list);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Position 0 is the only seeded post.
        grid.performItemClick(null, 0, 0);
        host.settle();

        Intent intent = host.top(ReportContentScreen.class).getIntent();
        // The type "c" marks a content report, and reportAccountForSomethingElse checks "u" for an
        // account report.
        assertEquals("c", intent.getStringExtra("type"));
        assertEquals("1700000000000", intent.getStringExtra("contentID"));
        AdapterView<?> reasons = host.top().findViewById(R.id.reportReasonList);
        assertEquals(3, reasons.getAdapter().getCount());
        // The row is built straight from the adapter so its label can be read without a layout
        // pass.
        View row = reasons.getAdapter().getView(1, null, reasons);
        assertEquals("Nudity", ((TextView) row.findViewById(R.id.reportReasontxt)).getText().toString());
        reasons.performItemClick(row, 1, 1);
        host.settle();

        host.top(BlockUserScreen.class);
        assertTrue(texts().contains("Send this report?"));
        host.click(R.id.block_btn);
        host.top(Host.class); // ReportContentScreen finished when the reason was picked
        ReportItem stored = reports().get(0);
        assertEquals("Nudity", stored.getReportReason());
        assertEquals(ReportType.CONTENT, stored.getReportType());
        assertEquals("1700000000000", stored.getContentID());
        // A plain report keeps status 0 both in the database and in the local list, unlike a
        // block.
        assertEquals(0, stored.getReportStatus());
        assertEquals(0, savedList().get(0).getReportStatus());
    }

    @Test
    public void reportImpersonation() { // M4
        View sheet = reportSheet(false);
        tap(sheet, R.id.report_account);
        tap(sheet, R.id.pretending_me_btn);
        // The title names the reported user, which comes from the GoogleUser passed to
        // setReportUsers.
        assertEquals("You are reporting Alex", ((TextView) sheet.findViewById(R.id.profile_report_title)).getText().toString());
        tap(sheet, R.id.report_btn);

        ReportItem stored = reports().get(0);
        // The reason is written as a sentence built from two names: the reported user's name, then
        // the reporter name given to setReportUsers.
        assertEquals("Alex is pretending to be Robin", stored.getReportReason());
        assertEquals(ReportType.USER, stored.getReportType());
        assertEquals(0, stored.getReportStatus());
        // A sent report dismisses the sheet, which leaves Host with no fragments.
        assertTrue(host.top(Host.class).getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void reportAccountForSomethingElse() { // M5
        View sheet = reportSheet(false);
        tap(sheet, R.id.report_account);
        tap(sheet, R.id.something_else_btn);
        Intent intent = host.top(ReportContentScreen.class).getIntent();
        assertEquals("u", intent.getStringExtra("type"));
        // An account report has no single content item, so contentID is "NON" and the reported
        // user travels as a Serializable extra.
        assertEquals("NON", intent.getStringExtra("contentID"));
        assertEquals("u-alex", ((GoogleUser) intent.getSerializableExtra("reportedUserID")).getUser_id());
    }

    private List<CommunityBan> bans(String userId) {
        List<CommunityBan> list = new ArrayList<>();
        // getResult is read straight away with no wait, so this depends on the query having
        // completed by the time get returns in this setup.
        for (QueryDocumentSnapshot d : FirebaseFirestore.getInstance().collection("tv_users_community_ban")
                .whereEqualTo("user_id", userId).get().getResult()) list.add(d.toObject(CommunityBan.class));
        return list;
    }

    /** The ban sheet as the moderator opens it on u-alex's post wall/p1.jpg. */
    static BanFragment banSheet() {
        BanFragment sheet = new BanFragment();
        Bundle args = new Bundle();
        args.putString("user_id", "u-alex");
        args.putString("post_link", "wall/p1.jpg");
        sheet.setArguments(args);
        return sheet;
    }

    private void ban(int button) {
        BanFragment sheet = banSheet();
        tap(show(sheet), button);
        // If the sheet were still added here, the ban or its notice would not have finished.
        assertFalse(sheet.isAdded()); // dismissed once the user was notified
    }

    @Test
    public void banDurationsAndPermanenceEachReplaceTheEarlierBan() { // M9
        CommunityBan other = new CommunityBan();
        other.setUser_id("u-other");
        // An unrelated user's ban is added first. The last assertion checks that replacing
        // u-alex's ban never touches it.
        FirebaseFirestore.getInstance().collection("tv_users_community_ban").add(other);
        // Each row pairs a button id with the expected duration in days. The permanent button is
        // expected to store 2000 and to set isPermanentBan, which the loop checks with c[1] ==
        // 2000.
        int[][] cases = {{R.id.fivedayBtn, 5}, {R.id.tendayBtn, 10}, {R.id.monthBtn, 30}, {R.id.permanentBtn, 2000}};
        for (int[] c : cases) {
            ban(c[0]);
            List<CommunityBan> bans = bans("u-alex");
            // After each press there is exactly one ban for the user, so every new ban replaces
            // the earlier one instead of adding another.
            assertEquals(1, bans.size());
            assertEquals(c[1], bans.get(0).getBanDuration());
            assertEquals(c[1] == 2000, bans.get(0).isPermanentBan());
            assertEquals("wall/p1.jpg", bans.get(0).getImage_link());
        }
        assertEquals(1, bans("u-other").size());
    }

    @Test
    public void aBanGoesOnWhenTheSheetIsClosedFirst() { // M9, M10
        BanFragment sheet = banSheet();
        // The sheet is dismissed before any settle, so the ban write started by the click has to
        // complete without its view and still show the "Notified" toast.
        show(sheet).findViewById(R.id.fivedayBtn).performClick();
        sheet.dismiss();
        host.settle();
        assertEquals(5, bans("u-alex").get(0).getBanDuration());
        assertEquals("Notified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void banScreenExplainsTheBanAndOpensTheGuidelines() { // M11, M12, M13
        ban(R.id.tendayBtn);
        CommunityBan written = bans("u-alex").get(0);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), DisplayBanScreen.class).putExtra("item", written), DisplayBanScreen.class);
        String desc = ((TextView) host.top().findViewById(R.id.descTxt)).getText().toString();
        // The text combines the duration with the start date that Constants.convertFullDate
        // formats from the ban's timestamp string, read as a long.
        assertTrue(desc, desc.contains("10 days ban is active since " + Constants.convertFullDate(Long.parseLong(written.getTimestamp()))));
        // The post image shows because the ban carries the image link of the banned post.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.notificationImage).getVisibility());

        host.click(R.id.community_guide_btn);
        WebView page = host.top(PrivacyScreen.class).findViewById(R.id.webview);
        // The guidelines button opens PrivacyScreen, whose WebView loads the guidelines page.
        assertEquals("http://guidelines.example/communty_guidlines.html", shadowOf(page).getLastLoadedUrl());

        // The same ban is edited as permanent with no image link, and it should switch the text
        // and hide the image.
        written.setPermanentBan(true);
        written.setImage_link(null);
        host.launch(new Intent(RuntimeEnvironment.getApplication(), DisplayBanScreen.class).putExtra("item", written), DisplayBanScreen.class);
        assertTrue(((TextView) host.top().findViewById(R.id.descTxt)).getText().toString().contains("permanently banned"));
        assertEquals(View.GONE, host.top().findViewById(R.id.notificationImage).getVisibility());
    }
}
