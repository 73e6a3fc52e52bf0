/*
 * Stand-in for Google Places, which no registry here serves and which needs its servers. It knows
 * the places in stubs/places.csv.
 */
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.R;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * A search field: the text submitted with the keyboard's action is looked up, case-insensitive,
 * among the place names, and the listener gets the place or an error.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_autocomplete_fragment, container, false);
        final EditText input = view.findViewById(R.id.place_autocomplete_search_input);
        input.setOnEditorActionListener((v, actionId, event) -> {
            // Looks a name up only on the keyboard's action, where the real fragment opens an
            // autocomplete overlay and suggests places as one types.
            search(input.getText().toString().trim());
            return true;
        });
        return view;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search(String name) {
        if (listener == null) {
            return;
        }
        try (BufferedReader places = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/places.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = places.readLine()) != null; ) {
                String[] columns = line.split(",");
                // Matches whole names only, so a partial name, which the real fragment would
                // complete, ends in onError.
                if (!name.isEmpty() && columns[0].equalsIgnoreCase(name)) {
                    listener.onPlaceSelected(new Place(new LatLng(
                            Double.parseDouble(columns[2]), Double.parseDouble(columns[3]))));
                    return;
                }
            }
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.INTERNAL_ERROR, e.toString()));
            return;
        }
        listener.onError(new Status(CommonStatusCodes.ERROR, "No place named \"" + name + "\""));
    }
}
