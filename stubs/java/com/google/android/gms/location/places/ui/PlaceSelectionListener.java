/*
 * Stand-in for Google Places, which no registry here serves and which needs its servers. It knows
 * the places in stubs/places.csv.
 */
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
