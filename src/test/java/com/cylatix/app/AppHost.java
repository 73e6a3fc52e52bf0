/*
 * Keeps a stack of Robolectric ActivityControllers, newest on top, and moves activities through
 * their lifecycle as the system would. settle alternates between running the main looper and
 * making one change. The change is either starting the activity the top screen asked for, or
 * closing one finishing screen, which restarts the screen below, passes it the result and resumes
 * it. launch, grant and type all end in settle, and waitFor repeats it while real time passes for
 * background threads.
 */
package com.cylatix.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.cylatix.app.Utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import stubs.OpenWeatherMapServer;

/**
 * Plays the Android system for the app under Robolectric: starts the activity that the screen on
 * top asks for, hands a finished screen's result to the screen below it, and waits for the app's
 * background work. The tests and AppStart run the app through it.
 */
public class AppHost {
    private final Deque<Screen> screens = new ArrayDeque<>();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        /**
         * The code the screen was started for, or -1 for one opened by launch, which gets no
         * result delivered.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** Starts the OpenWeatherMap stand-in with the app's key and sends the app's HTTP through it, as a proxy. */
    public static void useWeatherStandIn() throws IOException {
        // Java's http.proxyHost and http.proxyPort send this JVM's HTTP URL connections to the
        // local server, whatever host the app names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start(0, ...) lets the system pick a free port, which is read back from the server's
        // address.
        System.setProperty("http.proxyPort", String.valueOf(OpenWeatherMapServer.start(0, Constants.API_KEY).getAddress().getPort()));
    }

    /** A location fix from the provider, stamped with the device's clock as the system stamps one. */
    public static Location fix(String provider, double latitude, double longitude) {
        Location fix = new Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    public Activity launch(Class<? extends Activity> activityClass) {
        open(new Intent(RuntimeEnvironment.getApplication(), activityClass), -1);
        settle();
        return top();
    }

    /** The screen on top, or null once the last one has finished. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.peek().controller.get();
    }

    /**
     * Runs what is due on the main thread, a frame's time on (layout waits for the next frame), and
     * opens and closes screens until nothing changes.
     */
    public void settle() {
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            changed = false;
            // Robolectric records the activities the top screen starts, and each is taken from
            // that record once, so no intent is opened twice.
            ShadowActivity.IntentForResult next = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
            // One with no component is the system's permission dialog, which grant() answers.
            if (next != null && next.intent.getComponent() != null) {
                open(next.intent, next.requestCode);
                changed = true;
            }
            // Any finishing screen counts, not only the top one, since a screen under others may
            // call finish().
            for (Screen screen : screens) {
                // Skipped in a round that opened a screen, so each round makes at most one change
                // before the looper runs again.
                if (!changed && screen.controller.get().isFinishing()) {
                    // One at a time: the screen below may start another before it finishes too.
                    close(screen);
                    changed = true;
                    break;
                }
            }
        }
    }

    /** Allows location, as a person does in the system's dialog or settings; a screen that asked gets the answer. */
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowActivity.PermissionsRequest asked = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        if (asked != null) {
            // All zeros: PERMISSION_GRANTED for each permission asked for.
            top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            // Settles, since the screen may start work or another screen once it has the answer.
            settle();
        }
    }

    /** Types the text into the field and submits it with the keyboard's search key, as a person does. */
    public void type(EditText field, String text) {
        field.setText(text);
        // Calls the field's editor action directly, as the keyboard's search key would, so the
        // app's editor-action listener runs.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /** Settles until the condition holds, while network and image loads run; ten seconds at most. */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        for (settle(); !condition.getAsBoolean(); settle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on " + top());
            }
            // The pause is in real time, letting network threads answer while the main looper
            // stands still.
            Thread.sleep(20);
        }
    }

    private void open(Intent intent, int requestCode) {
        if (!screens.isEmpty()) {
            // The old top is paused and stopped before the new one is created, as when one
            // activity starts another.
            screens.peek().controller.pause().stop();
        }
        try {
            // The class comes from the intent's component; settle passes on only intents that have
            // one.
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the new activity through create, start and resume until it is visible,
            // and the intent becomes its getIntent().
            screens.push(new Screen(Robolectric.buildActivity(activityClass, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close(Screen screen) {
        boolean onTop = screen == screens.peek();
        screens.remove(screen);
        // A screen below the top was already stopped by open, so only the top one needs pausing
        // and stopping.
        if (onTop) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        if (onTop && !screens.isEmpty()) {
            Screen below = screens.peek();
            // Restart, then the result, then resume is the order Android uses, so onActivityResult
            // sees the result before onResume.
            below.controller.restart();
            if (screen.requestCode >= 0) {
                ShadowActivity finished = shadowOf(screen.controller.get());
                shadowOf(below.controller.get()).callOnActivityResult(screen.requestCode,
                        finished.getResultCode(), finished.getResultIntent());
            }
            below.controller.resume();
        }
    }
}
