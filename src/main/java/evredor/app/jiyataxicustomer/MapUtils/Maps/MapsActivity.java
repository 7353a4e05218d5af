/*
 * Supports the map screens. When the map is ready, it stores the map, asks for fine location
 * permission if it is missing, and connects a location client. The marker helpers all use
 * mGoogleMap, so none may run before onMapReady. The current-position marker is created once and
 * then only moved. The pickup and drop markers are created by their set methods and must exist
 * before the matching update methods, which also make them visible again.
 */
package evredor.app.jiyataxicustomer.MapUtils.Maps;

import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import app.evredor.applibrary.Config.Objs;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import evredor.app.jiyataxicustomer.Activities.BaseNavActivity;

/**
 * <h1>MapsActivity</h1>
 * <p>
 * Base of the map screens: keeps the map, the location client and the current, pickup and drop
 * markers. The subclass handles the connection and location callbacks.
 */
public abstract class MapsActivity extends BaseNavActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Ties the permission result back to the request made in onMapReady.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 99;
    /**
     * The camera zoom used only by setZoom.
     */
    private static final float ZOOM = 15f;

    public GoogleMap mGoogleMap;
    public GoogleApiClient mGoogleApiClient;
    public LocationRequest mLocationRequest;
    /**
     * Not assigned in this class. setZoom does nothing while it is null.
     */
    public Location mLastLocation;
    public Marker mCurrLocationMarker, mPickUpMarker, mDropMarker;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mLocationRequest = new LocationRequest();
        // The client is built and connected even when permission is missing, so onConnected can
        // arrive before the user answers. onRequestPermissionsResult covers that case.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
    }

    /* Once the permission is granted the connected client is read again. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-runs onConnected only if the client connected while permission was pending; a client
        // still connecting gets its normal onConnected later. onConnected receives a null Bundle
        // here, so it must not rely on one.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            onConnected(null);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Objs.alerts.makeLog("Location", "connection suspended " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Objs.alerts.makeLog("Location", "connection failed " + connectionResult.getErrorCode());
    }

    /* Marks the current location and brings the camera to it. */
    public void setZoom() {
        if (mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            setCurrentMarker(latLng);
            // Both centres the camera and zooms to 15, whereas moveCameraTo keeps the current
            // zoom.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        }
    }

    public void moveCameraTo(LatLng latLng) {
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    public void setCurrentMarker(LatLng latLng) {
        // Reuses the single marker, so repeated location updates move it instead of adding a
        // marker each time.
        if (mCurrLocationMarker != null) {
            mCurrLocationMarker.setPosition(latLng);
        } else {
            mCurrLocationMarker = addMarker(latLng, "Current Position", BitmapDescriptorFactory.HUE_AZURE);
        }
    }

    public void setPickUpMarker(LatLng latLng) {
        // Call once. Later moves go through updatePickUpPosition, which needs this marker to
        // exist.
        mPickUpMarker = addMarker(latLng, "Pickup", BitmapDescriptorFactory.HUE_GREEN);
    }

    public void updatePickUpPosition(LatLng latLng) {
        // Throws NullPointerException if setPickUpMarker has not run yet.
        mPickUpMarker.setPosition(latLng);
        mPickUpMarker.setVisible(true);
    }

    public void setDropMarker(LatLng latLng) {
        mDropMarker = addMarker(latLng, "Drop", BitmapDescriptorFactory.HUE_RED);
    }

    public void updateDropPosition(LatLng latLng) {
        // Has the same precondition as the pickup marker: setDropMarker must have run first.
        mDropMarker.setPosition(latLng);
        mDropMarker.setVisible(true);
    }

    private Marker addMarker(LatLng latLng, String title, float hue) {
        // Uses the default pin tinted by hue: azure for current, green for pickup and red for
        // drop.
        return mGoogleMap.addMarker(new MarkerOptions().position(latLng).title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(hue)));
    }
}
