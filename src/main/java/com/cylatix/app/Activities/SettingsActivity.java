/*
 * Builds the settings screen and wires its two rows: the unit row reopens one
 * SelectTemperatureDialog, and the exit row closes this screen with a result for the caller to act
 * on.
 */
package com.cylatix.app.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cylatix.app.Dialogs.SelectTemperatureDialog;
import com.cylatix.app.it.R;

/**
 * Settings, opened by MainActivity with SEARCH_LOCATION_REQ_CODE. The unit row opens
 * SelectTemperatureDialog; Exit returns RESULT_OK with the "exit" extra, which makes MainActivity
 * finish. Back returns no result.
 */
public class SettingsActivity extends AppCompatActivity {
    SelectTemperatureDialog temperatureDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The dialog hides itself after a pick, so the one instance is shown again each time.
        temperatureDialog = new SelectTemperatureDialog(this);

        findViewById(R.id.temperature_unit_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temperatureDialog.show();
            }
        });

        findViewById(R.id.exit_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult has to run before finish(), since the result goes to the caller when
                // the activity finishes; MainActivityTest checks that this extra makes
                // MainActivity finish too.
                setResult(RESULT_OK, new Intent().putExtra("exit", true));
                finish();
            }
        });
    }
}
