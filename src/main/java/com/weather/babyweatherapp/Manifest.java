/*
 * Holds one permission-name constant, C2D_MESSAGE, inside a nested permission class.
 */
package com.weather.babyweatherapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.cylatix.app.it.permission.C2D_MESSAGE";
    }
}
