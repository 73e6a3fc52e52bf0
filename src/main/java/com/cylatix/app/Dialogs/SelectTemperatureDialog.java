/*
 * Shows a dialog for picking the temperature unit and preselects the option that matches the
 * stored unit. Any stored value other than "imperial" preselects Celsius. A tap writes "imperial"
 * or "metric" to PreferencesManager and hides the dialog.
 */
package com.cylatix.app.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RadioButton;

import com.cylatix.app.Preferences.PreferencesManager;
import com.cylatix.app.it.R;

public class SelectTemperatureDialog extends Dialog {
    public SelectTemperatureDialog(@NonNull Context context) {
        super(context);

        this.setContentView(R.layout.temp_unit_dailog_layout);

        final RadioButton fahrenheitOption = this.findViewById(R.id.fahrenheit_radio_btn);
        final RadioButton celsiusOption = this.findViewById(R.id.celsius_radio_btn);

        final PreferencesManager prefernces = new PreferencesManager(context);

        if (prefernces.getTemperatureUnit().equals("imperial")) {
            fahrenheitOption.setChecked(true);
        } else {
            celsiusOption.setChecked(true);
        }


        fahrenheitOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each listener unchecks the other button itself, so only one option shows as
                // checked after a tap.
                celsiusOption.setChecked(false);
                prefernces.setTemperatureUnit("imperial");
                // hide() keeps the dialog object, so showing it again does not rebuild the views
                // or reread the stored unit.
                hide();
            }
        });

        celsiusOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fahrenheitOption.setChecked(false);
                prefernces.setTemperatureUnit("metric");
                hide();
            }
        });

    }
}
