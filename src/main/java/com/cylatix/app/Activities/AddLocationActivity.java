/*
 * Lets the user pick a place with the Places autocomplete widget and returns to the calling
 * screen. onCreate sets up the widget by hiding its search button and making its text white. It
 * then registers a listener that stores the chosen coordinates in PreferencesManager, sets
 * RESULT_OK and finishes. The caller reads the coordinates from preferences, not from a result
 * Intent. Glide sets the background: a rainy image at start, and an empty image when the screen is
 * left by a selection or by back.
 */
package com.cylatix.app.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.cylatix.app.Preferences.PreferencesManager;
import com.cylatix.app.it.R;

public class AddLocationActivity extends AppCompatActivity {
    PreferencesManager preferences;
    ImageView background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);

        setSupportActionBar(findViewById(com.google.android.gms.R.id.toolbar));
        getSupportActionBar().setTitle("Search your location");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        background = findViewById(R.id.background_img);
        preferences = new PreferencesManager(this);
        // The fragment is looked up by a layout id, so it exists only after setContentView. Its
        // view is used at once to reach the inner search input and search button.
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);

        EditText autoFillEditText = autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
        View autoFillSearchBtn = autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_button);
        autoFillSearchBtn.setVisibility(View.GONE);

        autoFillEditText.setTextColor(getResources().getColor(R.color.white));
        autoFillEditText.setHintTextColor(getResources().getColor(R.color.white));

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                preferences.setLatLng(place.getLatLng());
                // With no data Intent, MainActivity's onActivityResult takes its
                // SEARCH_LOCATION_REQ_CODE branch and reloads weather for the stored coordinates.
                setResult(Activity.RESULT_OK);
                finish();
                setBackground(R.drawable.empty_bg);
            }

            @Override
            public void onError(Status status) {
                // A failed lookup only shows a toast, and the screen stays open so the user can
                // search again.
                Toast.makeText(AddLocationActivity.this, "An error occurred: " + status, Toast.LENGTH_SHORT).show();
            }
        });

        setBackground(R.drawable.rainy_1);
    }

    private void setBackground(int resource) {
        Glide.with(this).load(resource).into(background);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow goes through onBackPressed, so both up and back swap in the
        // empty background.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setBackground(R.drawable.empty_bg);
    }
}
