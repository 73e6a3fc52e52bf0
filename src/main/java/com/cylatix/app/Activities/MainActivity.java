/*
 * Main weather screen: it gets a location, fetches current conditions and then a daily forecast
 * from a weather web service, and passes the parsed values to three ViewPager fragments. onCreate
 * builds the views and fragments. With no stored coordinates it asks LocationManager for updates;
 * otherwise it calls setupInterstitial. Several events lead to getCurrentWeatherData: the
 * interstitial's load outcome, a location fix, a place search and a returning child screen. Its
 * success handler parses the response in showDataFrom and then chains getWeatherForecastData.
 * Coordinates and the temperature unit live in PreferencesManager, and the banner ad is set up
 * once, when a request chain first ends.
 */
package com.cylatix.app.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.cylatix.app.Adapters.ViewPagerAdapter;
import com.cylatix.app.Fragments.ForecastFragment;
import com.cylatix.app.Fragments.PrecipitationsFragment;
import com.cylatix.app.Fragments.TodayTempFragment;
import com.cylatix.app.Preferences.PreferencesManager;
import com.cylatix.app.Utils.Constants;
import com.cylatix.app.it.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements LocationListener,
        ForecastFragment.OnFragmentInteractionListener,
        TodayTempFragment.OnFragmentInteractionListener,
        PrecipitationsFragment.OnFragmentInteractionListener {
    ProgressBar loadingProgressbar;
    LinearLayout mainContent;
    TodayTempFragment todayTempFragment;
    PrecipitationsFragment precipitationsFragment;
    ForecastFragment forecastFragment;
    TextView locationName;
    /**
     * These hold sections of the latest current-weather response, and showDataFrom reassigns them
     * on each parse.
     */
    JSONObject mainJson, weatherJson, sysJson;
    ImageView background;
    /**
     * One indicator per ViewPager page, in the same order as the fragments added in
     * setupViewPager.
     */
    View[] dots;

    /**
     * Minimum time between location updates in milliseconds: 1000 * 60 = 60000, one minute.
     */
    private final int LOCATION_INTERVAL = 1000 * 60;

    PreferencesManager preferences;
    /**
     * These are display strings built by showDataFrom. currentTempUnit is the value sent as the
     * units query parameter, and it is compared with preferences to detect a unit change.
     */
    String todayTemperature, todayPressure, todayHumidity, currentTempUnit, todayWindSpeed;
    AdView admobBanner;
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // randomlyChoose picks a remote background from one of these arrays for sunny or cloudy
        // conditions. The arrays are filled before any weather parse can call setWeatherIcon.
        sunnyBackgrounds = new String[] {
                "http://backgrounds.example/weather_baby/sunny_1.jpg",
                "http://backgrounds.example/weather_baby/sunny_2.jpg",
                "http://backgrounds.example/weather_baby/sunny_3.jpg",
                "http://backgrounds.example/weather_baby/sunny_4.jpg"
        };

        cloudyBackgrounds = new String[] {
                "http://backgrounds.example/weather_baby/cloudy_1.jpeg",
                "http://backgrounds.example/weather_baby/cloudy_2.jpeg",
                "http://backgrounds.example/weather_baby/cloudy_3.jpeg",
                "http://backgrounds.example/weather_baby/cloudy_4.jpeg"
        };

        // init must run before setupViewPager and the loading state below, because it looks up the
        // dots, progress bar and content layout that those steps use.
        init();

        todayTempFragment = new TodayTempFragment();
        precipitationsFragment = new PrecipitationsFragment();
        forecastFragment = new ForecastFragment();
        // The three fragments must exist before setupViewPager adds them. showDataFrom also writes
        // into these same instances.
        setupViewPager();

        loadingProgressbar.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);
        preferences = new PreferencesManager(this);
        // One queue serves every request of this screen, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        // Read once here. onActivityResult rereads it when a child screen returns.
        currentTempUnit = preferences.getTemperatureUnit();

        // With stored coordinates, the ad step leads straight to the weather fetch. Without them,
        // weather loads only after onLocationChanged or after AddLocationActivity returns. If
        // neither location permission is granted, setLocationManager returns without starting any
        // load.
        if (preferences.getLatLng() == null) {
            setLocationManager();
        } else {
            setupInterstitial();
        }
    }

    /**
     * Looks up views, sets the default background, wires the settings and back buttons, and sets
     * up the search bar. The search listener reads preferences only when a place is picked, and by
     * then onCreate has assigned it.
     */
    private void init() {
        loadingProgressbar = findViewById(R.id.loading_bar);
        mainContent = findViewById(R.id.main_content);
        background = findViewById(R.id.background_img);
        setBackground(R.drawable.rainy_1);

        locationName = findViewById(R.id.location);
        dots = new View[] {
                findViewById(R.id.dot_1),
                findViewById(R.id.dot_2),
                findViewById(R.id.dot_3)
        };

        ImageButton setting = findViewById(R.id.setting_option);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code is shared with AddLocationActivity and is checked in
                // onActivityResult.
                startActivityForResult(new Intent(MainActivity.this, SettingsActivity.class), Constants.SEARCH_LOCATION_REQ_CODE);
                setBackground(R.drawable.empty_bg);
            }
        });

        ImageButton backbtn = findViewById(R.id.back_btn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupSearchbar();
    }

    /**
     * Uses the same widget setup as AddLocationActivity, but a pick stays on this screen. The
     * coordinates are stored, setupInterstitial starts a reload, and the input is cleared for the
     * next search.
     */
    private void setupSearchbar() {
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        final EditText autoFillEditText = autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
        View autoFillSearchBtn = autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_button);
        autoFillSearchBtn.setVisibility(View.GONE);

        autoFillEditText.setTextColor(getResources().getColor(R.color.white));
        autoFillEditText.setHintTextColor(getResources().getColor(R.color.white));
        autoFillEditText.setHint("Search Location");

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                preferences.setLatLng(place.getLatLng());
                setupInterstitial();
                autoFillEditText.setText("");
            }

            @Override
            public void onError(Status status) {
                print("An error occurred: " + status);
            }
        });
    }
    /**
     * Shows the loading state and loads an interstitial ad, and the weather fetch waits for the ad
     * outcome. Both callbacks call getCurrentWeatherData, so data loads whether or not the ad
     * arrives, but only after the ad request settles. Each call creates a new InterstitialAd.
     */
    private void setupInterstitial() {
        loadingProgressbar.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.insterstial_ad_id));


        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                getCurrentWeatherData();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
                getCurrentWeatherData();
            }
        });
    }
    /**
     * Pages are added in the order today, precipitations, forecast, which matches dot_1 to dot_3.
     */
    private void setupViewPager() {
        ViewPager viewPager = findViewById(R.id.view_pager);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(todayTempFragment, "");
        adapter.addFrag(precipitationsFragment, "");
        adapter.addFrag(forecastFragment, "");
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page while dragging. For example, a drag from
                // page 0 to page 1 keeps dot 0 filled until position becomes 1.
                for (int i = 0; i < dots.length; i++) {
                    if (i == position) {
                        dots[i].setBackgroundResource(R.drawable.circle_white);
                    } else {
                        dots[i].setBackgroundResource(R.drawable.circle_white_outline);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Requests current conditions for the stored coordinates in currentTempUnit. It expects
     * coordinates to be stored already, because latLng is dereferenced without a null check.
     */
    private void getCurrentWeatherData() {
        loadingProgressbar.setVisibility(View.VISIBLE);
        mainContent.setVisibility(View.GONE);

        final LatLng latLng = preferences.getLatLng();

        // Example: with lat 51.5, lon -0.12 and unit metric, the path part becomes
        // weather?lat=51.5&lon=-0.12&units=metric&appid= followed by the key, appended to the base
        // URL constant.
        String url = String.format(Constants.WEATHER_CURRENT_URL + "weather?lat=%s&lon=%s&units=%s&appid=%s",
                latLng.latitude, latLng.longitude, currentTempUnit, Constants.API_KEY);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // mainContent is shown only if parsing succeeds. After a parse failure
                            // the progress bar still hides and a toast explains the problem.
                            showDataFrom(response);
                            mainContent.setVisibility(View.VISIBLE);
                        }catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Unable to parse data", Toast.LENGTH_SHORT).show();
                        }

                        loadingProgressbar.setVisibility(View.GONE);

                        // The forecast is fetched only after a current-data response. It reuses
                        // the coordinates captured before this request, even if preferences
                        // changed in the meantime.
                        getWeatherForecastData(latLng);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the forecast request is never made, so the banner is set up here
                // instead.
                showAdmobBanner();
                loadingProgressbar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Unable to get data", Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(request);
    }

    /**
     * Fetches the daily forecast and gives the raw JSON to ForecastFragment, which does the
     * parsing. The URL uses currentTempUnit, while the fragment gets the unit reread from
     * preferences.
     */
    private void getWeatherForecastData(LatLng latLng) {
        String url = String.format(Constants.WEATHER_CURRENT_URL + "forecast/daily?lat=%s&lon=%s&units=%s&appid=%s",
                latLng.latitude, latLng.longitude, currentTempUnit, Constants.API_KEY);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            forecastFragment.currentTempUnit = preferences.getTemperatureUnit();
                            forecastFragment.forecastJson = response;
                        }catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this, "Unable to parse data", Toast.LENGTH_SHORT).show();
                        }
                        // The banner is set up after the forecast outcome, whether it succeeded or
                        // failed.
                        showAdmobBanner();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, "Unable to get forecast", Toast.LENGTH_SHORT).show();
                showAdmobBanner();
            }
        });

        requestQueue.add(request);
    }

    /**
     * Parses the current-weather JSON into display strings, writes them into the two fragments,
     * and then asks TodayTempFragment to redraw. A missing required key throws, and the caller
     * turns that into a toast; only visibility is optional and falls back to a dash. It also sets
     * the background through setWeatherIcon.
     */
    private void showDataFrom(JSONObject response) throws Exception {
        // Because of this reset, a parse that throws part way leaves these strings blank or partly
        // filled rather than holding earlier values.
        todayTemperature = "";
        todayWindSpeed = "";
        todayPressure = "";
        todayHumidity = "";

        // Only the first entry of the weather array is used.
        weatherJson = response.getJSONArray("weather").getJSONObject(0);
        mainJson = response.getJSONObject("main");
        sysJson = response.getJSONObject("sys");

        locationName.setText(response.getString("name") + "," + sysJson.getString("country"));
        
        todayTempFragment.weatherDescription = weatherJson.getString("main");

        // The temperature string is cut to four characters. For example, 23.456 becomes 23.4 and
        // -5.27 becomes -5.2, while strings of four characters or fewer pass through unchanged.
        if (mainJson.getString("temp").length() > 4) {
            todayTemperature = mainJson.getString("temp").substring(0, 4);
        } else {
            todayTemperature = mainJson.getString("temp");
        }

        todayPressure = mainJson.getString("pressure") + " hpa";
        precipitationsFragment.presssure = todayPressure;

        todayHumidity = mainJson.getString("humidity") + " %";
        precipitationsFragment.humidity = todayHumidity;

        // Any unit string other than metric gets the Fahrenheit and mph labels.
        if (currentTempUnit.equals("metric")) {
            todayTemperature += " C";
            try {
                // Visibility arrives in meters, and integer division drops the remainder, so 9500
                // gives 9 km.
                precipitationsFragment.visibility = (response.getInt("visibility") / 1000) + " km";
            } catch (Exception ex) {
                ex.printStackTrace();
                precipitationsFragment.visibility =  "-";
            }
            todayWindSpeed = response.getJSONObject("wind").getString("speed") + " m/s";
            precipitationsFragment.windSpeed = todayWindSpeed;
            todayTempFragment.temperatureMinMax = "Min: " + mainJson.getString("temp_min") + "C / Max: " + mainJson.getString("temp_max") + "C";
        } else {
            todayTemperature += " F";
            try {
                // Meters are converted with getMiles and shown with two decimals, so 10000 gives
                // 6.21.
                precipitationsFragment.visibility = String.format("%.02f", getMiles(response.getInt("visibility"))) + " m";
            } catch (Exception ex) {
                ex.printStackTrace();
                precipitationsFragment.visibility =  "-";
            }
            todayWindSpeed = response.getJSONObject("wind").getString("speed") + " mph";
            precipitationsFragment.windSpeed = todayWindSpeed;
            todayTempFragment.temperatureMinMax = "Min: " + mainJson.getString("temp_min") + "F / Max: " + mainJson.getString("temp_max") + "F";
        }

        todayTempFragment.locationName = response.getString("name");
        todayTempFragment.weatherTemperature = todayTemperature;
        // The timestamps are Unix seconds. getTimeFrom formats them in the device's default time
        // zone, so the pattern h:mm a yields text like 6:42 AM.
        precipitationsFragment.sunSetSunRise = "Sun-rise: " + getTimeFrom(sysJson.getLong("sunrise"), "h:mm a")
                + "\nSun-set: " + getTimeFrom(sysJson.getLong("sunset"), "h:mm a");

        // Scaled to milliseconds so that setWeatherIcon can compare them with Date.getTime.
        sunriseTime = sysJson.getLong("sunrise") * 1000;
        sunsetTime = sysJson.getLong("sunset") * 1000;

        // Besides returning the icon, this call sets the screen background.
        precipitationsFragment.weatherIcon = setWeatherIcon(weatherJson.getInt("id"), sunriseTime, sunsetTime);

        // Called last, so the fragment sees every field assigned above.
        todayTempFragment.showWeather();
    }

    /**
     * getTimeFrom and setWeatherIcon reuse these fields, and each parse overwrites them.
     */
    long sunriseTime, sunsetTime;
    Date date;
    SimpleDateFormat sdf;

    /**
     * Takes Unix seconds and a SimpleDateFormat pattern. A new formatter is built on every call.
     */
    private String getTimeFrom(long timestamp, String format) {
        date = new Date(timestamp * 1000);
        sdf = new SimpleDateFormat(format);

        return sdf.format(date);
    }

    String[] cloudyBackgrounds, sunnyBackgrounds;

    /**
     * Maps a condition id to an icon resource and sets a matching background. Ids are grouped by
     * hundreds through actualId / 100, so 521 gives 5 (rain). For exactly 800 and for the rest of
     * group 8, the result depends on whether the current time falls between sunrise and sunset.
     * Ids outside the listed groups, such as 400, keep the icon at -1 and leave the background
     * unchanged.
     */
    public int setWeatherIcon(int actualId, long sunrise, long sunset) {
        int id = actualId / 100;
        int weatherIcon = -1;

        // 800 is checked before the switch because group 8 would otherwise give it the partly
        // cloudy icon.
        if (actualId == 800) {
            long currentTime = new Date().getTime();
            // Daytime is the span from sunrise up to, but not including, sunset, all in
            // milliseconds from the current response.
            if (currentTime >= sunrise && currentTime < sunset) {
                weatherIcon = R.drawable.sunny;
                randomlyChoose(sunnyBackgrounds);
            } else {
                weatherIcon = R.drawable.clear_night;
                setBackground(R.drawable.rainy_1);
            }
        } else {
            switch (id) {
                case 2 :
                    weatherIcon = R.drawable.thunder;
                    setBackground(R.drawable.rainy_1);
                    break;
                case 3 :
                    weatherIcon = R.drawable.dizzle;
                    randomlyChoose(cloudyBackgrounds);
                    break;
                case 5 :
                    weatherIcon = R.drawable.rainy;
                    setBackground(R.drawable.rainy_1);
                    break;
                case 6 :
                    weatherIcon = R.drawable.snow;
                    setBackground(R.drawable.rainy_1);
                    break;
                case 7 :
                    weatherIcon = R.drawable.fogggy;
                    randomlyChoose(cloudyBackgrounds);
                    break;
                case 8 :
                    long currentTime = new Date().getTime();
                    if (currentTime >= sunrise && currentTime < sunset) {
                        weatherIcon = R.drawable.partial_couldy_day;
                        randomlyChoose(cloudyBackgrounds);
                    } else {
                        weatherIcon = R.drawable.partial_cluody_night;
                        setBackground(R.drawable.rainy_1);
                    }
                    break;
            }
        }

        return weatherIcon;
    }

    /**
     * Picks one entry uniformly at random and loads it as the background.
     */
    private void randomlyChoose(String[] images) {
        Random random = new Random();
        setBackground(images[random.nextInt(images.length)]);
    }

    /**
     * Both overloads fall back to the rainy drawable if the load fails, for example when a URL
     * cannot be reached.
     */
    private void setBackground(String resource) {
        Glide.with(this).load(resource).error(R.drawable.rainy_1).into(background);
    }

    private void setBackground(int resource) {
        Glide.with(this).load(resource).error(R.drawable.rainy_1).into(background);
    }

    /**
     * Starts location updates from the network provider if it is enabled, otherwise from GPS, and
     * otherwise opens AddLocationActivity. If neither fine nor coarse permission is granted, it
     * returns without doing anything, and no permission request is made here.
     */
    private void setLocationManager() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }

        LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String provider;

        if (networkEnabled) {
            provider = LocationManager.NETWORK_PROVIDER;
            // Only one provider is registered, and network is preferred. A minimum distance of 0
            // means only the one-minute interval limits how often fixes arrive.
            locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL, 0, this);
        } else if (gpsEnabled) {
            provider = LocationManager.GPS_PROVIDER;
            locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL, 0, this);
        } else {
            print("Unable to get location, Please search here");
            // With no provider enabled, the user searches for a place instead. The result comes
            // back under SEARCH_LOCATION_REQ_CODE.
            startActivityForResult(new Intent(this, AddLocationActivity.class), Constants.SEARCH_LOCATION_REQ_CODE);
            setBackground(R.drawable.empty_bg);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix overwrites the stored coordinates and fetches again directly, skipping the
        // interstitial step.
        preferences.setLatLng(location.getLatitude(), location.getLongitude());
        getCurrentWeatherData();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onProviderDisabled(String s) {}

    private void print(String data) {
        Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK that carries an Intent only checks the exit flag. The reload for
        // SEARCH_LOCATION_REQ_CODE runs only when no Intent came back, as from AddLocationActivity.
        // Otherwise, a changed unit in preferences triggers a reload.
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean exit = data.getBooleanExtra("exit", false);
            if (exit) {
                finish();
                return;
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == Constants.SEARCH_LOCATION_REQ_CODE) {
            // Reread because the returning screen may have changed the unit.
            currentTempUnit = preferences.getTemperatureUnit();
            getCurrentWeatherData();
        } else if (!currentTempUnit.equals(preferences.getTemperatureUnit())) {
            currentTempUnit = preferences.getTemperatureUnit();
            // Still waiting for a location, the new unit is used once one arrives.
            if (preferences.getLatLng() != null) {
                getCurrentWeatherData();
            }
        }
        // After every return the background resets to rainy, replacing the empty image set before
        // a child screen opened. A later weather parse may replace it again.
        setBackground(R.drawable.rainy_1);
    }

    /**
     * The null check means setup runs only on the first call. After that admobBanner stays
     * non-null, so later fetches do not reload the banner.
     */
    private void showAdmobBanner() {
        if (admobBanner == null) {
            MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
            admobBanner = findViewById(R.id.admob_banner);

            AdRequest adRequest = new AdRequest.Builder().build();
            admobBanner.loadAd(adRequest);

            admobBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
        }
    }

    // Meters to inches, then inches to miles
    private float getMiles(int meter) {
        double m = meter;
        // Example: 1609 m times 39.370078 is about 63346 inches, just under the 63360 inches in a
        // mile, so the result is about 0.9998.
        double inch = m * 39.370078;
        double miles = inch / 63360;

        return (float)miles;
    }

    /**
     * Reassigned by every setupInterstitial call, and its listener reads this field when the ad
     * loads.
     */
    InterstitialAd mInterstitialAd;

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates asked for by setLocationManager end with this screen, as does the queue.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        requestQueue.stop();
    }
}
