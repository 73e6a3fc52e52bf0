/*
 * Renders a multi-day forecast from a JSON object whose "list" array holds one entry per day. The
 * host sets the public fields forecastJson and currentTempUnit before the view is created, because
 * onCreateView parses the JSON right after finding the views. Each day becomes a row showing its
 * date, daytime temperature and an icon. Tapping a row fills the shared detail panel with that
 * day's values. The host activity must implement OnFragmentInteractionListener, or onAttach
 * throws.
 */
package com.cylatix.app.Fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylatix.app.it.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    LayoutInflater inflater;

    /**
     * "metric" selects C and m/s labels; any other non-null value selects F and mph.
     */
    public String currentTempUnit;

    private String mParam1;
    private String mParam2;

    /**
     * Parsed once in onCreateView; if it is still null then, no rows are built.
     */
    public JSONObject forecastJson;

    LinearLayout forcastContainer;
    LinearLayout forecastDayDetails;
    ImageView forecastWeatherIcon;
    TextView forecastWindSpeed;
    TextView forecastPressure;
    TextView forecastHumidity;
    TextView forecastClouds;

    /**
     * Kept as a field so each row's click listener can look up its day by index after parsing
     * ends.
     */
    JSONArray forecastData;

    /**
     * Scratch fields reused for every day in the loop, and eachDayForecast again by the click
     * listener.
     */
    JSONObject eachDayForecast;
    JSONObject eachDayTemp;
    JSONObject eachDayWeather;

    Date date;

    private OnFragmentInteractionListener mListener;

    public ForecastFragment() {
        // Required empty public constructor
    }

    public static ForecastFragment newInstance(String param1, String param2) {
        ForecastFragment fragment = new ForecastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forecast, container, false);

        forcastContainer = rootView.findViewById(R.id.forcast_container);
        forecastDayDetails = rootView.findViewById(R.id.forecase_day_details);
        forecastWeatherIcon = rootView.findViewById(R.id.forecast_icon);
        forecastWindSpeed = rootView.findViewById(R.id.forecast_wind_speed);
        forecastPressure = rootView.findViewById(R.id.forecast_pressure);
        forecastHumidity = rootView.findViewById(R.id.forecast_humidity);
        forecastClouds = rootView.findViewById(R.id.forecast_clouds);

        inflater = LayoutInflater.from(getActivity());

        // Missing JSON keys, or a null currentTempUnit, throw out of parseForecast; the error is
        // printed and the view is still returned, with any rows added before the failure left in
        // place.
        try {
            this.parseForecast(forecastJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
    }

    public void parseForecast(JSONObject j) throws Exception {

        if (j != null) {

            forecastData = j.getJSONArray("list");
            // An empty list leaves existing rows untouched. A non-empty one clears the container
            // first, so repeated calls replace the rows rather than adding to them.
            if (forecastData.length() > 0) {
                forcastContainer.removeAllViews();
                for (int i = 0; i < forecastData.length(); i++) {

                    eachDayForecast = forecastData.getJSONObject(i);
                    eachDayTemp = eachDayForecast.getJSONObject("temp");
                    // Only the first entry of the "weather" array decides the icon.
                    eachDayWeather = eachDayForecast.getJSONArray("weather").getJSONObject(0);

                    // Inflated with the container as parent for layout params but not attached;
                    // the row is added at the end of each pass.
                    LinearLayout forecastDayItem = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.forecast_day_item, forcastContainer, false);

                    // The row's index is stored as its tag and read back on click, so every row
                    // can share the same kind of listener.
                    forecastDayItem.setTag(i);

                    TextView dayDate = forecastDayItem.findViewById(R.id.day_date);
                    TextView dayTemp = forecastDayItem.findViewById(R.id.day_temp);
                    ImageView dayIcon = forecastDayItem.findViewById(R.id.day_icon);

                    // "dt" is in seconds; getTimeFrom turns it into milliseconds, e.g. 86400
                    // becomes 86400000 ms, which formats as "Fri 02 Jan" in the UTC zone.
                    dayDate.setText(this.getTimeFrom(eachDayForecast.getLong("dt"), "EEE dd MMM"));


                    if (currentTempUnit.equals("metric")) {
                        // The "day" value is shown as given, followed by the unit letter.
                        dayTemp.setText(eachDayTemp.getString("day") + " C");
                    } else {
                        dayTemp.setText(eachDayTemp.getString("day") + " F");
                    }

                    setWeatherIcon(eachDayWeather.getInt("id"), dayIcon);

                    forecastDayItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The tag holds an Integer, so its string form parses back to the
                                // row index.
                                int position = Integer.parseInt(v.getTag().toString());
                                eachDayForecast = forecastData.getJSONObject(position);

                                forecastClouds.setText("Precipitation: " + eachDayForecast.getString("clouds") + " %");

                                int weatherId = eachDayForecast.getJSONArray("weather").getJSONObject(0).getInt("id");
                                setWeatherIcon(weatherId, forecastWeatherIcon);

                                // The detail panel appears only after the first row is tapped and
                                // then keeps showing the last tapped day.
                                forecastDayDetails.setVisibility(View.VISIBLE);

                                if (currentTempUnit.equals("metric")) {
                                    forecastWindSpeed.setText("Wind Speed: " + eachDayForecast.getString("speed") + " m/s");
                                } else {
                                    forecastWindSpeed.setText("Wind Speed: " + eachDayForecast.getString("speed") + " mph");
                                }

                                forecastHumidity.setText("Humidity: " + eachDayForecast.getString("humidity") + " %");
                                forecastPressure.setText("Pressure: " + eachDayForecast.getString("pressure") + " hpa");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                    forcastContainer.addView(forecastDayItem);
                }
            }
        }

    }

    /**
     * Formats in the device's default locale and time zone, so the same timestamp can show a
     * different day in different zones.
     */
    private String getTimeFrom(long time, String pattern) {
        date = new Date(time * 1000L);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    /**
     * Picks an icon from a weather code by its hundreds digit. For example, 502 / 100 = 5 gives
     * rainy, and 803 gives 8, partly cloudy. Exactly 800 is caught first and shows sunny. Codes
     * whose hundreds digit is not 2, 3, 5, 6, 7 or 8 leave the icon unchanged.
     */
    public void setWeatherIcon(int i, ImageView icon) {
        int id = i / 100;

        if (i == 800) {
            this.setBackground(R.drawable.sunny, icon);
        } else {
            switch (id) {
                case 2:
                    this.setBackground(R.drawable.thunder, icon);
                    break;
                case 3:
                    this.setBackground(R.drawable.dizzle, icon);
                    break;
                case 5:
                    this.setBackground(R.drawable.rainy, icon);
                    break;
                case 6:
                    this.setBackground(R.drawable.snow, icon);
                    break;
                case 7:
                    this.setBackground(R.drawable.fogggy, icon);
                    break;
                case 8:
                    this.setBackground(R.drawable.partial_couldy_day, icon);
                    break;
            }
        }
    }


    private void setBackground(int background, ImageView imageView) {
        // Glide loads the drawable into the view, tied to the host activity's lifecycle.
        Glide.with(getActivity()).load(background).into(imageView);
    }

    /**
     * Forwards the uri to the host only while the fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here makes a host that doesn't implement the listener crash on attach
        // rather than later.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to an activity it has left.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
