/*
 * Checks SplashActivity's three ways forward under Robolectric through AppHost. A saved place
 * sends it straight to MainActivity; a GPS fix is saved and then opens MainActivity; a place
 * searched in AddLocationActivity does the same. It also checks that no place is saved when a fix
 * arrives after the screen is gone, when GPS is off, or when the searched place is unknown.
 */
package com.cylatix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.cylatix.app.AppHost;
import com.cylatix.app.Preferences.PreferencesManager;
import com.cylatix.app.it.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final AppHost host = new AppHost();
    private final PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());

    @Test
    public void withoutSavedPlaceShowsItsButtons() {
        // No place is saved, so the splash screen stays and waits for a choice.
        Activity splash = host.launch(SplashActivity.class);

        assertTrue(splash instanceof SplashActivity);
        assertTrue(splash.findViewById(R.id.gps_btn).isShown());
        assertTrue(splash.findViewById(R.id.search_btn).isShown());
        assertEquals(View.GONE, splash.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void withSavedPlaceOpensMainAndFinishes() {
        preferences.setLatLng(51.5, -0.12);

        // launch settles, so SplashActivity has already started MainActivity and finished by the
        // time top() is read.
        assertTrue(host.launch(SplashActivity.class) instanceof MainActivity);
    }

    @Test
    public void gpsFixSavesPlaceAndOpensMain() {
        // GPS is on, but no permission is granted yet.
        ShadowLocationManager locationManager = gpsOn();
        Activity splash = host.launch(SplashActivity.class);

        // The first tap asks for the permission; allowing it goes on with the tap.
        splash.findViewById(R.id.gps_btn).performClick();
        host.grant();
        // The button stays disabled while the fix is awaited.
        assertFalse(splash.findViewById(R.id.gps_btn).isEnabled());
        locationManager.simulateLocation(AppHost.fix(LocationManager.GPS_PROVIDER, 45.46, 9.19));
        host.settle();

        assertEquals(45.46, preferences.getLatLng().latitude, 0);
        assertEquals(9.19, preferences.getLatLng().longitude, 0);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void fixAfterLeavingChangesNothing() {
        // Granted up front, so the tap starts listening for a fix without a permission request.
        host.grant();
        ShadowLocationManager locationManager = gpsOn();
        Activity splash = host.launch(SplashActivity.class);

        splash.findViewById(R.id.gps_btn).performClick();
        // Backing out finishes the splash screen, which AppHost then closes and destroys.
        splash.onBackPressed();
        host.settle();
        locationManager.simulateLocation(AppHost.fix(LocationManager.GPS_PROVIDER, 45.46, 9.19));
        host.settle();

        // getLatLng is null while no place has ever been saved.
        assertNull(preferences.getLatLng());
    }

    @Test
    public void gpsOffAsksToTurnItOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Permission is granted and GPS is off, so the tap fails at once instead of waiting.
        Activity splash = host.launch(SplashActivity.class);

        splash.findViewById(R.id.gps_btn).performClick();

        assertEquals("Unable to get location, Please turn ON your GPS", ShadowToast.getTextOfLatestToast());
        // After the failure the screen is back to its idle state: button enabled, progress hidden.
        assertTrue(splash.findViewById(R.id.gps_btn).isEnabled());
        assertEquals(View.GONE, splash.findViewById(R.id.progress_bar).getVisibility());
        assertNull(preferences.getLatLng());
    }

    @Test
    public void searchedPlaceIsSavedAndOpensMain() {
        host.launch(SplashActivity.class).findViewById(R.id.search_btn).performClick();
        host.settle();
        // The search button opens AddLocationActivity, which the host puts on top.
        assertTrue(host.top() instanceof AddLocationActivity);

        // Spaces around the name still match the place.
        search("  milan ");

        assertEquals(45.4642, preferences.getLatLng().latitude, 0);
        // The saved place then opens MainActivity on top of the stack.
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void unknownPlaceShowsAnErrorAndStays() {
        host.launch(SplashActivity.class).findViewById(R.id.search_btn).performClick();
        host.settle();

        // A name that matches no place.
        search("Atlantis");

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occurred: "));
        // The error leaves the user on the search screen to try again, with nothing saved.
        assertTrue(host.top() instanceof AddLocationActivity);
        assertNull(preferences.getLatLng());
    }

    /**
     * Enables the GPS provider on Robolectric's location manager and returns the manager so the
     * test can feed fixes.
     */
    private static ShadowLocationManager gpsOn() {
        ShadowLocationManager locationManager = shadowOf((LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    /**
     * Reads the field from the top screen at call time, which is AddLocationActivity in these
     * tests.
     */
    private void search(String place) {
        host.type(host.top().findViewById(R.id.place_autocomplete_search_input), place);
    }
}
