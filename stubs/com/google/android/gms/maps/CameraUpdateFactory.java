// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory. Bounds move
// the target to their centre; the screen size and padding are ignored as nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        // The map's zoom is kept, unlike Play services, which zooms so the bounds fit the given
        // size.
        return new CameraUpdate(bounds.getCenter(), null);
    }
}
