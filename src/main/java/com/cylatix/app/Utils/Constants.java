/*
 * Holds shared values: two temperature unit strings, an API key, a base weather URL and a request
 * code.
 */
package com.cylatix.app.Utils;

public class Constants
{
    public static final String Fahrenheit = "imperial";
    public static final String Celsius = "metric";

    public static final String API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";

    public static final String WEATHER_CURRENT_URL = "http://api.openweathermap.org/data/2.5/";

    public static final int SEARCH_LOCATION_REQ_CODE = 1234;
}
