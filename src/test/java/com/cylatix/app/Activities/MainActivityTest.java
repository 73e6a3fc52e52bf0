/*
 * Drives the whole app through AppHost under Robolectric against the local OpenWeatherMapServer,
 * which @Before starts for each test and routes through the JVM's HTTP proxy settings. Each test
 * first saves a place or sets up the location service, then launches a screen. It reads views from
 * whatever screen AppHost has on top, using waitFor until the app's network replies arrive. The
 * helpers all act on host.top(), so after a click that opens or closes a screen they read the new
 * one.
 */
package com.cylatix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.cylatix.app.AppHost;
import com.cylatix.app.Preferences.PreferencesManager;
import com.cylatix.app.it.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppHost host = new AppHost();
    /**
     * Writes to the same application preferences that the app reads, so a place saved here is what
     * SplashActivity finds on launch.
     */
    private final PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());

    @Before
    public void startWeatherStandIn() throws Exception {
        // Runs before each test, so every test gets a fresh server on a newly picked port.
        AppHost.useWeatherStandIn();
    }

    @Test
    public void showsCurrentWeatherOfTheSavedPlace() throws Exception {
        preferences.setLatLng(51.5, -0.1);
        // With a saved place, SplashActivity hands over to MainActivity at once, and MainActivity
        // loads the current weather.
        openMainAndLoad();

        assertEquals("London,GB", text(R.id.location));
        assertEquals("London", text(R.id.location_name));
        assertEquals("47.1 F", text(R.id.weather_temperature));
        assertEquals("Rain", text(R.id.weather_description));
        assertEquals("Min: 42.98F / Max: 49.46F", text(R.id.temperature_min_max));

        // The second page's values are checked only after paging there, when setUserVisibleHint
        // has the fragment copy them in.
        page(1);
        assertEquals("1004 hpa", text(R.id.pressure));
        assertEquals("87 %", text(R.id.humidity));
        assertEquals("4.97 m", text(R.id.visibility));
        assertEquals("13.87 mph", text(R.id.wind_speed));
        // Only the two-line shape is checked, not the times themselves.
        assertTrue(text(R.id.sun_set_sun_rise).matches("Sun-rise: .+\nSun-set: .+"));
        assertEquals(R.drawable.rainy, resourceOf((ImageView) host.top().findViewById(R.id.weather_icon)));
    }

    @Test
    public void forecastRowsOpenTheirDetails() throws Exception {
        preferences.setLatLng(48.9, 2.3);
        MainActivity main = openMainAndLoad();
        // The forecast is ready separately from the loading bar going away, so the test waits for
        // its JSON as well.
        host.waitFor(() -> main.forecastFragment.forecastJson != null);

        page(2);
        ViewGroup rows = main.findViewById(R.id.forcast_container);
        // The container is expected to hold three day rows for this place; clicking the third
        // opens the details panel with that day's values.
        assertEquals(3, rows.getChildCount());
        assertEquals("48.58 F", ((TextView) rows.getChildAt(0).findViewById(R.id.day_temp)).getText().toString());
        rows.getChildAt(2).performClick();

        assertEquals(View.VISIBLE, main.findViewById(R.id.forecase_day_details).getVisibility());
        assertEquals("Precipitation: 100 %", text(R.id.forecast_clouds));
        assertEquals("Wind Speed: 12.97 mph", text(R.id.forecast_wind_speed));
        assertEquals("Humidity: 89 %", text(R.id.forecast_humidity));
        assertEquals("Pressure: 1009 hpa", text(R.id.forecast_pressure));
    }

    @Test
    public void settingsStoreTheUnitAndExitFinishesMain() throws Exception {
        preferences.setLatLng(51.5, -0.1);
        MainActivity main = openMainAndLoad();

        // click settles, so the settings screen that MainActivity starts is already open and on
        // top when it returns.
        click(R.id.setting_option);
        assertTrue(host.top() instanceof SettingsActivity);
        click(R.id.temperature_unit_option);
        // The dialog stores the unit as soon as a radio button is clicked, before any back or
        // exit.
        clickInDialog(R.id.celsius_radio_btn);
        assertEquals("metric", preferences.getTemperatureUnit());
        // The same row is clicked again to reshow the one dialog instance after it hid itself.
        click(R.id.temperature_unit_option);
        clickInDialog(R.id.fahrenheit_radio_btn);
        assertEquals("imperial", preferences.getTemperatureUnit());

        // Exit finishes settings with a result; AppHost hands it to MainActivity, which must then
        // be finishing.
        click(R.id.exit_option);
        assertTrue(main.isFinishing());
    }

    @Test
    public void choosingCelsiusReloadsInMetric() throws Exception {
        preferences.setLatLng(51.5, -0.1);
        openMainAndLoad();
        // Threads alive before the reload, so any that the reload starts can be told apart.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();

        chooseCelsius();
        // The loading bar going away again marks the end of the reload in metric.
        host.waitFor(() -> host.top().findViewById(R.id.loading_bar).getVisibility() == View.GONE);

        // The reload goes through the screen's one request queue, which starts no more threads.
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(threads);
        assertTrue(started.stream().noneMatch(thread -> thread instanceof NetworkDispatcher));

        // The metric load shows C, m/s and km where the imperial load showed F, mph and m.
        assertEquals("8.43 C", text(R.id.weather_temperature));
        assertEquals("Min: 6.1C / Max: 9.7C", text(R.id.temperature_min_max));
        page(1);
        assertEquals("6.2 m/s", text(R.id.wind_speed));
        assertEquals("8 km", text(R.id.visibility));
    }

    @Test
    public void placePickedInTheSearchBarIsSavedAndLoaded() throws Exception {
        preferences.setLatLng(51.5, -0.1);
        openMainAndLoad();

        // host.type settles, so the saved place and the cleared field can be checked at once; the
        // new weather arrives later.
        EditText input = search("tokyo");

        assertEquals(35.6762, preferences.getLatLng().latitude, 0);
        assertEquals("", input.getText().toString());
        host.waitFor(() -> text(R.id.location).equals("Tokyo,JP"));
    }

    @Test
    public void dotsFollowThePage() throws Exception {
        preferences.setLatLng(51.5, -0.1);
        openMainAndLoad();

        // Page 2 is the third page, so only the third dot is filled.
        page(2);

        assertEquals(R.drawable.circle_white_outline, backgroundOf(R.id.dot_1));
        assertEquals(R.drawable.circle_white_outline, backgroundOf(R.id.dot_2));
        assertEquals(R.drawable.circle_white, backgroundOf(R.id.dot_3));
    }

    @Test
    public void locatesItselfWithoutASavedPlace() throws Exception {
        // Only coarse location and the network provider are on, and no place is saved, so
        // MainActivity waits for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = locationManager();
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        host.launch(MainActivity.class);
        // A unit chosen while it waits for a fix is kept for it.
        chooseCelsius();

        // Settled after the fix so the app can act on it before the checks.
        locationManager.simulateLocation(AppHost.fix(LocationManager.NETWORK_PROVIDER, -33.9, 151.2));
        host.settle();

        assertEquals(-33.9, preferences.getLatLng().latitude, 0);
        host.waitFor(() -> text(R.id.location).equals("Sydney,AU"));
        assertTrue(text(R.id.weather_temperature).endsWith(" C"));
        // Once the screen is closed, fixes no longer reach it, a minute on either.
        host.top().onBackPressed();
        host.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        locationManager.simulateLocation(AppHost.fix(LocationManager.NETWORK_PROVIDER, 35.7, 139.7));
        host.settle();
        // The saved place is still Sydney's, so the late fix was not taken.
        assertEquals(-33.9, preferences.getLatLng().latitude, 0);
    }

    @Test
    public void withNoLocationProviderAsksForAPlace() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location is granted but both providers are off, so the app has no way to locate
        // itself and sends the user to AddLocationActivity.
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        host.launch(MainActivity.class);

        assertEquals("Unable to get location, Please search here", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof AddLocationActivity);
        search("New York");
        host.waitFor(() -> host.top() instanceof MainActivity && text(R.id.location).equals("New York,US"));
    }

    @Test
    public void serverThatCannotAnswerShowsAnError() throws Exception {
        // Binding and then closing a socket leaves a local port with nothing listening; pointing
        // the proxy there makes every request fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        preferences.setLatLng(51.5, -0.1);
        openMainAndLoad();

        assertEquals("Unable to get data", ShadowToast.getTextOfLatestToast());
        // On failure the main content is hidden rather than shown empty.
        assertEquals(View.GONE, host.top().findViewById(R.id.main_content).getVisibility());
    }

    @Test
    public void weatherIconFollowsConditionAndDaylight() throws Exception {
        MainActivity main = (MainActivity) host.launch(MainActivity.class);
        long now = System.currentTimeMillis();

        // Each pair puts the current time between the two instants, before both, or after both;
        // the expected icons show day between them and night outside.
        assertEquals(R.drawable.sunny, main.setWeatherIcon(800, now - 60000, now + 60000));
        assertEquals(R.drawable.clear_night, main.setWeatherIcon(800, now + 60000, now + 120000));
        assertEquals(R.drawable.partial_couldy_day, main.setWeatherIcon(804, now - 60000, now + 60000));
        assertEquals(R.drawable.partial_cluody_night, main.setWeatherIcon(801, now - 120000, now - 60000));
        // For this code the icon is the same whatever the instants.
        assertEquals(R.drawable.dizzle, main.setWeatherIcon(301, 0, 0));
        // A code with no icon gives -1, which PrecipitationsFragment treats as no icon.
        assertEquals(-1, main.setWeatherIcon(900, 0, 0));
    }

    private MainActivity openMainAndLoad() throws Exception {
        // With a saved place, SplashActivity finishes and MainActivity is on top when launch
        // returns, so the cast holds; waitFor then waits for the first load to end.
        Activity main = host.launch(SplashActivity.class);
        host.waitFor(() -> main.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        return (MainActivity) main;
    }

    private void chooseCelsius() {
        click(R.id.setting_option);
        click(R.id.temperature_unit_option);
        clickInDialog(R.id.celsius_radio_btn);
        // Back leaves settings with no result; the chosen unit is already stored.
        host.top().onBackPressed();
        host.settle();
    }

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        host.top().findViewById(id).performClick();
        host.settle();
    }

    /**
     * Takes Robolectric's latest dialog and asserts that it is showing, so a click never lands on
     * one already hidden.
     */
    private void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        host.settle();
    }

    /**
     * Switches pages without animation, and settles so the fragment's visibility callback and
     * layout run.
     */
    private void page(int page) {
        ((ViewPager) host.top().findViewById(R.id.view_pager)).setCurrentItem(page, false);
        host.settle();
    }

    private EditText search(String place) {
        EditText input = host.top().findViewById(R.id.place_autocomplete_search_input);
        host.type(input, place);
        return input;
    }

    private int backgroundOf(int id) {
        // Gives the drawable resource that a view's background was built from, for comparing with
        // R.drawable ids.
        return shadowOf(host.top().findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
