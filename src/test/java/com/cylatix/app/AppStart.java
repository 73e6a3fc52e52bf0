/*
 * Runs the app interactively. main runs this class as a JUnit test so that Robolectric builds the
 * Android environment, and run launches SplashActivity with both location providers off and the
 * local weather server behind the proxy. Each line read from standard input is split into at most
 * three words and handed to command, which works through AppHost or Robolectric's location shadow.
 * After each command, about a second and a half of real time is settled through so network replies
 * land, then show prints the top screen, any shown dialog and any new toast.
 */
package com.cylatix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylatix.app.Activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app at SplashActivity, as its launcher icon would, under Robolectric (its host here)
 * with the OpenWeatherMap stand-in, and takes a person's input from standard input, one command a
 * line; after each it prints what the screen shows. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String HELP = "commands: click ID [N] (the Nth view of that id) | type ID TEXT (then the keyboard's search key) | page N"
            + " | back | start (the app again, from its icon) | grant (allows location) | gps on|off | network on|off | fix LAT LON | quit";

    public static void main(String[] args) {
        // The exit status is 0 only when the run test passed.
        System.exit(new JUnitCore().run(AppStart.class).wasSuccessful() ? 0 : 1);
    }

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * The toast last printed, so show prints each toast only once.
     */
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        AppHost.useWeatherStandIn();
        // Both providers start off, so locating fails until a gps on or network on command.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.launch(SplashActivity.class);
        System.out.println(HELP);
        show();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            // A limit of three keeps the rest of the line, spaces included, as the text for type.
            String[] words = line.trim().split("\\s+", 3);
            try {
                command(words);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            long until = System.currentTimeMillis() + 1500;
            // Waits by settling, so the main looper keeps running while background replies come
            // in.
            host.waitFor(() -> System.currentTimeMillis() > until);
            show();
        }
    }

    private void command(String[] words) {
        switch (words[0]) {
            case "click":
                // As a touch does, the click goes to the nearest view that takes clicks.
                View view = view(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
                // Climbs no further than the root; if no ancestor is clickable, the root gets the
                // click.
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                break;
            case "type":
                // With no text after the id, the field is cleared and submitted empty.
                host.type((EditText) view(words[1], 1), words.length > 2 ? words[2] : "");
                break;
            case "page":
                ((ViewPager) view("view_pager", 1)).setCurrentItem(Integer.parseInt(words[1]), false);
                break;
            case "back":
                host.top().onBackPressed();
                break;
            case "start":
                // Pushes a new SplashActivity over the screens still open.
                host.launch(SplashActivity.class);
                break;
            case "grant":
                host.grant();
                break;
            case "gps":
            case "network":
                // gps and network are the names that LocationManager.GPS_PROVIDER and
                // NETWORK_PROVIDER hold, so the command word is passed straight through as the
                // provider.
                shadowOf(locationManager).setProviderEnabled(words[0], words[1].equals("on"));
                break;
            case "fix":
                // The fix goes to both providers, so it reaches the app whichever one it listens
                // on.
                for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    shadowOf(locationManager).simulateLocation(
                            AppHost.fix(provider, Double.parseDouble(words[1]), Double.parseDouble(words[2])));
                }
                break;
            default:
                System.out.println(HELP);
        }
    }

    /** The nth view with that id's name in the shown dialog, or else on the screen on top. */
    private View view(String idName, int n) {
        // Resolves an id name in the app's package at run time; getIdentifier gives 0 for an
        // unknown name.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        // Dialog matches are collected first, so N counts them before those on the screen
        // underneath.
        if (dialog != null && dialog.isShowing()) {
            find(dialog.getWindow().getDecorView(), id, views);
        }
        find(host.top().getWindow().getDecorView(), id, views);
        if (views.size() < n) {
            throw new IllegalArgumentException("no view " + idName + " " + n + " on this screen");
        }
        // N counts from 1.
        return views.get(n - 1);
    }

    private static void find(View view, int id, List<View> found) {
        // Only shown views match, so N counts what is visible; children are searched depth-first,
        // in layout order.
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private void show() {
        Activity top = host.top();
        if (top == null) {
            System.out.println("== the app has finished");
            return;
        }
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        // Compared by identity, so a toast is printed when a new one appears and not again on
        // later shows.
        if (ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Prints each view that is on screen and has an id: its id, and its text or picture. */
    private void print(View view) {
        // A view that is off screen, such as a pager page not in view, is skipped along with all
        // its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Android gives the app's own resources ids with top byte 0x7f, so framework views and
        // views without an id are left out.
        if (view.getId() >>> 24 == 0x7f) {
            StringBuilder line = new StringBuilder("  ").append(app.getResources().getResourceEntryName(view.getId()));
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                // Empty text falls back to the hint, shown in parentheses.
                line.append(": ").append(text.length() == 0 ? "(" + ((TextView) view).getHint() + ")" : text);
            } else if (view instanceof ViewPager) {
                line.append(": page ").append(((ViewPager) view).getCurrentItem());
            } else if (view instanceof ImageView) {
                line.append(": ").append(picture(((ImageView) view).getDrawable()));
            } else if (!(view instanceof ViewGroup)) {
                // Other leaf views, such as the page dots, are described by their background.
                line.append(": ").append(picture(view.getBackground()));
            }
            System.out.println(line.append(view.isEnabled() ? "" : " [disabled]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private String picture(Drawable drawable) {
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        // A drawable not built from a resource shows as (picture), and no drawable as (none).
        return id > 0 ? app.getResources().getResourceEntryName(id) : drawable == null ? "(none)" : "(picture)";
    }
}
