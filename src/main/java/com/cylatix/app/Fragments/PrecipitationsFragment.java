/*
 * Holds the second page's readings as public fields that another class fills, and copies them into
 * its views through showWeather. The copy runs when onCreateView has found the views, and again
 * whenever setUserVisibleHint reports the page as shown. Values set while the page was off screen
 * therefore appear once the user swipes to it. Before the view exists the copy is skipped, and the
 * fields simply wait.
 */
package com.cylatix.app.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatix.app.it.R;

/**
 * Second page: pressure, humidity, visibility, wind, sunrise and sunset, and the weather icon.
 * MainActivity only sets the fields, so they are shown when the view is created and each time
 * the page becomes the shown one.
 */
public class PrecipitationsFragment extends Fragment {
    /**
     * Shown as given; a null string leaves its TextView empty.
     */
    public String presssure;
    public String humidity;
    public String visibility;
    public String windSpeed;
    public String sunSetSunRise;

    /**
     * A drawable id, or -1 for no icon.
     */
    public int weatherIcon = -1;

    /**
     * Null until onCreateView runs; showWeather tests pressureText alone as the sign that all six
     * views are found.
     */
    TextView pressureText;
    TextView humidityText;
    TextView visibilityText;
    TextView windSpeedText;
    TextView sunSetSunRiseText;
    ImageView weatherIconView;

    public PrecipitationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_precipitations, container, false);

        pressureText = rootView.findViewById(R.id.pressure);
        humidityText = rootView.findViewById(R.id.humidity);
        visibilityText = rootView.findViewById(R.id.visibility);
        windSpeedText = rootView.findViewById(R.id.wind_speed);
        sunSetSunRiseText = rootView.findViewById(R.id.sun_set_sun_rise);
        weatherIconView = rootView.findViewById(R.id.weather_icon);

        showWeather();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager calls this when the page becomes the shown one.
        if (isVisibleToUser) {
            showWeather();
        }
    }

    private void showWeather() {
        // setUserVisibleHint can arrive before onCreateView, when there are no views to fill yet.
        if (pressureText == null) {
            return;
        }

        pressureText.setText(presssure);
        humidityText.setText(humidity);
        visibilityText.setText(visibility);
        windSpeedText.setText(windSpeed);
        sunSetSunRiseText.setText(sunSetSunRise);

        // Clearing the drawable on -1 keeps an earlier reading's icon from staying on screen after
        // a reading with no icon.
        if (weatherIcon == -1) {
            weatherIconView.setImageDrawable(null);
        } else {
            weatherIconView.setImageResource(weatherIcon);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
