// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a new camera
// target, and a zoom when one is given (null keeps the map's zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
