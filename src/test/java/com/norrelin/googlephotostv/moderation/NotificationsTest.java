/*
 * Tests for the notifications list, the screen for a single notification and the compose screen,
 * all backed by the Firestore collection "tv_users_notifications". add writes notification
 * documents and signIn sets which user_id the list screen reads. titles launches the list and
 * renders every row to read what a user would see. Recipient "_" stands for a notice to everyone,
 * shown to any signed-in user, while any other id is shown only to that user.
 */
package com.norrelin.googlephotostv.moderation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.norrelin.googlephotostv.AppHost;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.frames.BanFragment;
import com.norrelin.googlephotostv.model.WallNotifcationItem;
import com.norrelin.googlephotostv.notifications.CreateNewNotificationScreen;
import com.norrelin.googlephotostv.notifications.NotificationScreen;
import com.norrelin.googlephotostv.notifications.SingleNotificationScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Notifications: the ban notice, listing, opening and composing (jobs M10, M14-M18). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * A fresh AppHost for each test instance.
     */
    private final AppHost host = new AppHost();

    /**
     * The promo link is set only when promo text is given, so a notice without a promo has an
     * empty link. The description is always the title plus " text", which the single-notification
     * check relies on.
     */
    private static void add(String userId, String title, String promo, String image) {
        WallNotifcationItem item = new WallNotifcationItem();
        item.setUser_id(userId);
        item.setTitle(title);
        item.setDescription(title + " text");
        item.setPromo_txt(promo);
        item.setPromo_link(promo.isEmpty() ? "" : "https://shop.example/sale");
        item.setImageUrl(image);
        item.setTimestamp("1700000000000");
        FirebaseFirestore.getInstance().collection("tv_users_notifications").add(item);
    }

    /**
     * Only user_id is written, because the list screen filters by that value alone.
     */
    private static void signIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com_photo_prefs", 0).edit().putString("user_id", userId).commit();
    }

    private List<String> titles() {
        // Each call launches a new list screen and renders every row with getView, in adapter
        // order.
        ListView list = host.launch(NotificationScreen.class).findViewById(R.id.notification_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.titleTxt)).getText().toString());
        }
        return titles;
    }

    @Test
    public void banNoticeAndBroadcastsAreBothListed() { // M10, M14
        // The sheet is the same ban sheet ModerationTest builds. Pressing the five-day button
        // should also write a notice to the banned user.
        BanFragment sheet = ModerationTest.banSheet();
        sheet.show(host.launch(ModerationTest.Host.class).getSupportFragmentManager(), "Ban");
        host.settle();
        sheet.getView().findViewById(R.id.fivedayBtn).performClick();
        host.settle();
        // The collection is read before any other notice is added, so its first document is the
        // ban notice.
        QueryDocumentSnapshot notice = FirebaseFirestore.getInstance().collection("tv_users_notifications").get().getResult().iterator().next();
        assertEquals("u-alex", notice.toObject(WallNotifcationItem.class).getUser_id());
        assertEquals("wall/p1.jpg", notice.toObject(WallNotifcationItem.class).getImageUrl());

        add("_", "For everyone", "", null);
        add("u-other", "For someone else", "", null);
        signIn("u-alex");
        // The banned user sees their own ban notice and the notice for everyone, but not the one
        // addressed to "u-other". The ban notice is listed first.
        assertEquals(List.of("Community Posts BAN", "For everyone"), titles());
        // Going back closes the list screen so the next titles call starts a fresh one for the new
        // user.
        host.back();
        signIn("u-other");
        assertEquals(List.of("For everyone", "For someone else"), titles());
    }

    @Test
    public void openAPromoOrANotificationAndRowsAreRecycled() { // M15, M16, M17
        add("_", "Sale", "50% off", "https://img.example/sale.png");
        add("_", "Plain", "", null);
        ListView list = host.launch(NotificationScreen.class).findViewById(R.id.notification_list);

        // a promo row drawn in a recycled plain row shows its link and image again
        View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.linkTxt).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.notificationImage).getVisibility());

        // Tapping a promo row opens its link outside the app with ACTION_VIEW, which AppHost
        // records in host.external.
        list.performItemClick(null, 0, 0);
        host.settle();
        Intent browser = host.external.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/sale", browser.getDataString());

        // Tapping a plain row opens SingleNotificationScreen with "Plain text", its title plus "
        // text", and with no image.
        list.performItemClick(null, 1, 1);
        host.settle();
        View screen = host.top(SingleNotificationScreen.class).getWindow().getDecorView();
        assertTrue(AppHost.texts(screen).contains("Plain text"));
        assertEquals(View.GONE, screen.findViewById(R.id.notificationImage).getVisibility());
    }

    @Test
    public void composeABroadcastWithoutImage() { // M18, and "" vs null for no image
        // The user_id extra fills in the recipient field.
        host.launch(new Intent(RuntimeEnvironment.getApplication(), CreateNewNotificationScreen.class).putExtra("user_id", "u-alex"), CreateNewNotificationScreen.class);
        TextView recipient = host.top().findViewById(R.id.user_id);
        assertEquals("u-alex", recipient.getText().toString());
        // An empty recipient should be sent as "_", a notice for everyone.
        recipient.setText("");
        ((TextView) host.top().findViewById(R.id.ntitle)).setText("Hello");
        host.click(R.id.sendNotificationBtn);
        // Sending finishes the compose screen, leaving no activity on top.
        assertEquals(null, host.top());

        WallNotifcationItem sent = FirebaseFirestore.getInstance().collection("tv_users_notifications").get().getResult().iterator().next().toObject(WallNotifcationItem.class);
        assertEquals("_", sent.getUser_id());
        // With no image chosen, imageUrl is stored as null rather than "". The list then hides the
        // image on that row.
        assertNull(sent.getImageUrl());
        ListView list = host.launch(NotificationScreen.class).findViewById(R.id.notification_list);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.notificationImage).getVisibility());
    }
}
