// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi,
// on Android's LocationManager of the client's context: the last location is Android's last known
// one (GPS, else network), and updates come from the GPS provider. A Robolectric test sets the
// location with shadowOf(locationManager).setLastKnownLocation(provider, location) and moves the
// phone with simulateLocation(location).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        // Nothing checks that the client is connected, unlike Play services, which throws
        // IllegalStateException from this and requestLocationUpdates when it is not.
        LocationManager manager = manager(client);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /* Hands each location of the GPS provider to the listener on the main looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                request.smallestDisplacement, listener::onLocationChanged, Looper.getMainLooper());
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
