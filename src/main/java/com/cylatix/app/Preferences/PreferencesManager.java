/*
 * Stores a map coordinate and a temperature unit in one app-private SharedPreferences file, saving
 * latitude and longitude as strings that are parsed back into a LatLng on read. All setters write
 * through the single editor created in the constructor and commit synchronously.
 */
package com.cylatix.app.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;
import com.cylatix.app.Utils.Constants;
import com.cylatix.app.it.R;

public class PreferencesManager {
    LatLng latLng;
    Context context;
    SharedPreferences preferences;
    SharedPreferences.Editor prefEdit;

    private final String LATITUDE = "latitude";
    private final String LONGITUDE = "longitude";

    private final String TEMP_UNIT = "temp_unit";

    public PreferencesManager(Context context) {
        this.context = context;
        // The file is named by the app_name string, and MODE_PRIVATE keeps it private to the app.
        preferences = this.context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        prefEdit = preferences.edit();
    }

    public LatLng getLatLng() {
        // Reset first so that a failed parse returns null rather than the value from an earlier
        // call.
        latLng = null;
        try {
            // If either key was never saved, getString returns null and parseDouble throws, so
            // callers get null until a location is stored.
            double lat = Double.parseDouble(preferences.getString(LATITUDE, null));
            double lng = Double.parseDouble(preferences.getString(LONGITUDE, null));
            latLng = new LatLng(lat, lng);
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            return latLng;
        }
    }

    public void setLatLng(LatLng latLng) {
        // The argument must be non-null because its fields are read directly.
        setLatLng(latLng.latitude, latLng.longitude);
    }

    public void setLatLng(double latitude, double longitude) {
        // Stored as text, for example 45.5 becomes "45.5", which getLatLng parses back.
        prefEdit.putString(LATITUDE, String.valueOf(latitude));
        prefEdit.putString(LONGITUDE, String.valueOf(longitude));
        prefEdit.commit();
    }

    public void setTemperatureUnit(String unit) {
        prefEdit.putString(TEMP_UNIT, unit);
        prefEdit.commit();
    }

    public String getTemperatureUnit() {
        // Falls back to the Fahrenheit value "imperial" when no unit has been saved.
        return preferences.getString(TEMP_UNIT, Constants.Fahrenheit);
    }
}
