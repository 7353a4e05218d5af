// Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline. Nothing draws
// lines here, so removing one does nothing.
package com.google.android.gms.maps.model;

public final class Polyline {
    public void remove() {
    }
}
