/*
 * Stand-in for Google Places, which no registry here serves and which needs its servers. It knows
 * the places in stubs/places.csv.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds only a position; the real Place also gives name, address and ID.
 */
public class Place {
    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
