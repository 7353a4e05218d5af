// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: a marker
// image, never drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
