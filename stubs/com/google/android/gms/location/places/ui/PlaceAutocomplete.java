// Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlaceAutocomplete.
// IntentBuilder makes an Intent with action ACTION_PICK_PLACE and the mode in EXTRA_MODE; nothing
// on this machine resolves it. A chosen place travels in the result intent's extras
// EXTRA_LATITUDE and EXTRA_LONGITUDE (doubles) and EXTRA_NAME (a string), returned with
// Activity.RESULT_OK; an error's message travels in EXTRA_STATUS_MESSAGE, returned with
// RESULT_ERROR.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";
    public static final String EXTRA_MODE = "mode";
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    private PlaceAutocomplete() {
    }

    public static final class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // The activity is ignored and neither declared exception is ever thrown, unlike Play
            // services, which throws them when its services are missing or need an update.
            return new Intent(ACTION_PICK_PLACE).putExtra(EXTRA_MODE, mode);
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0)), intent.getStringExtra(EXTRA_NAME));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
