package com.norrelin.googlephotostv;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.GoogleSignInStandIn;

/**
 * The device's part, for tests and the start runner: builds each activity the app starts from its
 * intent, keeps the back stack, delivers results to the activity that asked for them, resumes the one
 * below when the top finishes, runs the services the app starts, and idles the main looper between.
 */
public final class AppHost {
    /** Every activity intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /** Intents for other apps (browser, store, share sheet, video player), in order. */
    public final List<Intent> external = new ArrayList<>();
    /** Called with each activity once it is shown. */
    public Consumer<Activity> onShown = a -> { };

    private final LinkedList<Entry> stack = new LinkedList<>(); // top first
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ShadowActivity anyShadow;

    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        int requestCode;
    }

    /** A new device: the stand-ins start empty (no account, no purchases, an empty Firebase, the stock library). */
    public AppHost() {
        GoogleSignInStandIn.resetForTest(RuntimeEnvironment.getApplication());
        BillingClient.resetForTest();
        FirebaseDatabase.reset();
        com.google.firebase.firestore.FirebaseFirestore.reset();
        com.google.firebase.storage.FirebaseStorage.reset();
        standin.HttpsStandIn.reset();
    }

    /** Starts an activity as the launcher or another app would, and settles. */
    public <T extends Activity> T launch(Class<T> activity) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), activity), activity);
    }

    public <T extends Activity> T launch(Intent intent, Class<T> activity) {
        show(intent, null, -1);
        settle();
        return activity.cast(top());
    }

    /** The activity on top of the back stack. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.getFirst().controller.get();
    }

    public <T extends Activity> T top(Class<T> activity) {
        Activity top = top();
        if (!activity.isInstance(top)) {
            throw new AssertionError("expected " + activity.getSimpleName() + " on top, found "
                    + (top == null ? "nothing" : top.getClass().getSimpleName()));
        }
        return activity.cast(top);
    }

    /** The activities on the back stack, top first. */
    public List<Activity> activities() {
        List<Activity> list = new ArrayList<>();
        for (Entry e : stack) list.add(e.controller.get());
        return list;
    }

    /** The last activity intent the app started, or null. */
    public Intent lastStarted() {
        return started.isEmpty() ? null : started.get(started.size() - 1);
    }

    /** Clicks a view of the top activity and settles. */
    public void click(int id) {
        View view = top().findViewById(id);
        if (view == null) throw new AssertionError("no view " + id + " on " + top());
        view.performClick();
        settle();
    }

    /** Presses Back on the top activity and settles. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Runs the main looper and hands on what the app started or finished until nothing changes. */
    public void settle() {
        for (int i = 0; i < 200; i++) {
            idleLoopers();
            boolean changed = finishActivities();
            changed |= startActivities();
            changed |= startServices();
            if (!changed) return;
        }
        throw new AssertionError("the app keeps starting activities");
    }

    /** Idles the main looper and the app's background loopers (play-services answers on its own one). */
    private static void idleLoopers() {
        do {
            shadowOf(getMainLooper()).idle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != getMainLooper() && looper.getThread().isAlive()) shadowOf(looper).idle();
            }
        } while (!shadowOf(getMainLooper()).isIdle());
    }

    /**
     * Settles until the condition holds, waiting in real time between tries for what runs off the main
     * looper (HTTP replies from the library server); fails after about 10 s.
     */
    public void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
            settle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("the app never got there");
    }

    /** The Realtime Database's value at path, read once as the app reads it. */
    public DataSnapshot rtdb(String path) {
        DataSnapshot[] out = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot; }
            @Override public void onCancelled(DatabaseError error) { }
        });
        settle();
        return out[0];
    }

    /** Advances the main looper's clock (timers, postDelayed) and settles. */
    public void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    private boolean startActivities() {
        List<IntentForResult> starts = new ArrayList<>();
        if (anyShadow != null) {
            for (IntentForResult next; (next = anyShadow.getNextStartedActivityForResult()) != null; ) {
                anyShadow.getNextStartedActivity();
                starts.add(next);
            }
        }
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            starts.add(new IntentForResult(next, -1));
        }
        Collections.reverse(starts);
        Activity caller = top();
        for (IntentForResult start : starts) show(start.intent, caller, start.requestCode);
        return !starts.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private void show(Intent intent, Activity caller, int requestCode) {
        started.add(intent);
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        Class<? extends Activity> cls = null;
        if (component != null) {
            try {
                cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null) {
            external.add(intent);
            return;
        }
        // Google's account UI isn't here: the sign-in stand-in answers the sign-in intent.
        if (cls == SignInHubActivity.class) cls = GoogleSignInStandIn.class;
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Entry e : stack) e.controller.get().finish();
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Entry e : stack) {
                if (e.controller.get().getClass() == cls) break;
                e.controller.get().finish();
            }
        }
        Activity below = top();
        if (below != null && !below.isFinishing()) stack.getFirst().controller.pause();
        Entry entry = new Entry();
        entry.intent = intent;
        entry.caller = caller;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent);
        stack.addFirst(entry);
        entry.controller.setup();
        anyShadow = shadowOf(entry.controller.get());
        if (below != null && !below.isFinishing()) stack.get(1).controller.stop();
        shadowOf(getMainLooper()).idle();
        onShown.accept(entry.controller.get());
    }

    private boolean finishActivities() {
        boolean changed = false;
        for (Activity gone : AffinityShadow.takeAffinityFinished()) {
            boolean below = false;
            for (Entry e : stack) {
                if (e.controller.get() == gone) below = true;
                else if (below) e.controller.get().finish();
            }
        }
        for (Entry e : new ArrayList<>(stack)) {
            Activity activity = e.controller.get();
            if (!activity.isFinishing()) continue;
            boolean wasTop = stack.getFirst() == e;
            stack.remove(e);
            if (wasTop) e.controller.pause();
            if (e.requestCode >= 0 && e.caller != null && !e.caller.isFinishing()) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(e.caller).receiveResult(e.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop) e.controller.stop();
            e.controller.destroy();
            if (wasTop && !stack.isEmpty() && !stack.getFirst().controller.get().isFinishing()) {
                stack.getFirst().controller.restart().resume().visible();
            }
            changed = true;
        }
        return changed;
    }

    private boolean startServices() {
        boolean changed = false;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            changed = true;
            String name = next.getComponent() == null ? null : next.getComponent().getClassName();
            if (name == null) continue;
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(next).startCommand(0, 1);
        }
        return changed;
    }

    /** The running service of that class, or null. */
    public <T extends Service> T service(Class<T> service) {
        ServiceController<? extends Service> controller = services.get(service.getName());
        return controller == null ? null : service.cast(controller.get());
    }

    /** The texts of the shown text views of a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Notes activities that called finishAffinity(), so the host can finish the ones below them. */
    @Implements(Activity.class)
    public static class AffinityShadow extends ShadowActivity {
        private static final List<Activity> FINISHED = new ArrayList<>();
        @RealObject private Activity real;

        @Implementation
        @Override
        protected void finishAffinity() {
            super.finishAffinity();
            FINISHED.add(real);
        }

        static List<Activity> takeAffinityFinished() {
            List<Activity> list = new ArrayList<>(FINISHED);
            FINISHED.clear();
            return list;
        }
    }
}
