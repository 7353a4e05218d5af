// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker of a
// GoogleMap stand-in; remove() takes it out of its map's marker list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final String title;
    private LatLng position;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker, which lists the marker in {@code map}. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.title = options.getTitle();
        // The icon in the options is not kept, whereas a Play services marker is drawn with it.
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        map.remove(this);
    }
}
