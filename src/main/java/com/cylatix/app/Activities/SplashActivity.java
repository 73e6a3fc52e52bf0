/*
 * Decides where the user's location comes from before opening MainActivity. If PreferencesManager
 * already holds a stored lat/lng, it goes straight on. Otherwise the user either taps the GPS
 * button or taps search. The GPS button checks location permission and waits for a single GPS fix,
 * which is saved to preferences. Search opens AddLocationActivity and continues once that returns
 * RESULT_OK. Every path ends in startMainActivity, and location updates are removed both after the
 * first fix and in onDestroy.
 */
package com.cylatix.app.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cylatix.app.Preferences.PreferencesManager;
import com.cylatix.app.Utils.Constants;
import com.cylatix.app.it.R;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    /**
     * Minimum time between GPS updates in milliseconds: 1000 * 60 = 60000, one minute.
     */
    private final int LOCATION_INTERVAL = 1000 * 60;
    private final String MY_TAG = "mytag";

    PreferencesManager preferences;
    Button gpsBtn;
    Button searchBtn;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // init variables
        preferences = new PreferencesManager(this);

        // startMainActivity only schedules the switch and calls finish(), so onCreate still runs
        // to the end and the views below are looked up and wired even when a stored location skips
        // this screen.
        if (preferences.getLatLng() != null) {
            this.startMainActivity();
        }

        // inflate views
        gpsBtn = findViewById(R.id.gps_btn);
        searchBtn = findViewById(R.id.search_btn);
        progressBar = findViewById(R.id.progress_bar);

        // add click listeners
        gpsBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity, so only the two buttons wired in onCreate are handled
        // and other views are ignored.
        if (view == gpsBtn) {
            this.setLocationManager();
        } else if (view == searchBtn) {
            Intent i = new Intent(this, AddLocationActivity.class);
            // The request code must match the check in onActivityResult.
            startActivityForResult(i, Constants.SEARCH_LOCATION_REQ_CODE);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both checks are needed; if the search screen is cancelled (result not OK), the user
        // stays here and can pick again.
        if (resultCode == RESULT_OK && requestCode == Constants.SEARCH_LOCATION_REQ_CODE) {
            this.startMainActivity();
        }
    }

    /*
     *
     *   Location code
     */

    private void setLocationManager() {
        // At least one of the fine or coarse location permissions must be granted. Otherwise both
        // are asked for, and onRequestPermissionsResult goes on once one is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // onRequestPermissionsResult does not look at this request code; any granted entry
            // makes it retry this method.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1234);
            return;
        }

        // The button is disabled while a fix is pending so repeated taps don't register the
        // listener again; its colour is swapped and the progress bar shown until a fix arrives.
        gpsBtn.setEnabled(false);
        gpsBtn.setBackgroundColor(Color.parseColor("#a12283c1"));
        progressBar.setVisibility(View.VISIBLE);

        LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is used; when it is off, the UI changes made just above are undone
        // so the user can try again.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //start location monitoring
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, 0, this);
        } else {
            //request user to turn on gps
            this.print("Unable to get location, Please turn ON your GPS");
            gpsBtn.setEnabled(true);
            gpsBtn.setBackgroundColor(Color.parseColor("#2283c1"));
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first granted result reruns setLocationManager, which checks both permissions again.
        // If every entry is denied, or grantResults is empty, nothing happens and the button stays
        // usable.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                this.setLocationManager();
                return;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // one fix is enough, stop further updates
        LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(this);

        // Saving here is what lets the check in onCreate skip this screen on the next launch.
        preferences.setLatLng(location.getLatitude(), location.getLongitude());
        this.startMainActivity();
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Log.d(MY_TAG, "SplashActivity :: onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String s) {
        Log.d(MY_TAG, "SplashActivity :: onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.d(MY_TAG, "SplashActivity :: onProviderDisabled");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before a fix (Back, or a searched place) stops the updates that the GPS tap
        // asked for, so a later fix can't replace the chosen place.
        ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    private void startMainActivity() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        // finish() removes this screen from the back stack, so Back from MainActivity does not
        // return here; onDestroy then drops any remaining location updates.
        this.finish();
    }

    private void print(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }
}
