/*
 * Holds the first page's texts as public fields and copies them into four TextViews in
 * showWeather. The caller sets the fields and then calls showWeather; if the view is not built yet
 * the call does nothing. onCreateView repeats the copy once the views are found, so either order
 * ends with the values shown.
 */
package com.cylatix.app.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylatix.app.it.R;

/**
 * First page: the place, today's temperature, the description and the min / max. MainActivity
 * sets the fields and calls showWeather, which may come before the view exists; onCreateView then
 * shows them.
 */
public class TodayTempFragment extends Fragment {
    /**
     * Null fields show as empty text.
     */
    public String locationName;
    public String weatherTemperature;
    public String weatherDescription;
    public String temperatureMinMax;

    /**
     * Found in onCreateView; locationNameText being null means none of them exist yet.
     */
    TextView locationNameText;
    TextView weatherTemperatureText;
    TextView weatherDescriptionText;
    TextView temperatureMinMaxText;

    public TodayTempFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_today_temp, container, false);

        locationNameText = rootView.findViewById(R.id.location_name);
        weatherTemperatureText = rootView.findViewById(R.id.weather_temperature);
        weatherDescriptionText = rootView.findViewById(R.id.weather_description);
        temperatureMinMaxText = rootView.findViewById(R.id.temperature_min_max);

        // Shows values set while the view did not exist, and shows them again when the view is
        // rebuilt.
        showWeather();
        return rootView;
    }

    public void showWeather() {
        // Before onCreateView there is nothing to fill yet.
        if (locationNameText == null) {
            return;
        }

        locationNameText.setText(locationName);
        weatherTemperatureText.setText(weatherTemperature);
        weatherDescriptionText.setText(weatherDescription);
        temperatureMinMaxText.setText(temperatureMinMax);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
