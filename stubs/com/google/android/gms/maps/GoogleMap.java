// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap. It keeps a camera
// target and zoom and a list of markers; nothing is drawn. moveCamera/animateCamera change the
// camera at once and then report started, move and idle through the main looper, as a map does
// after a frame. A drag on the SupportMapFragment's view shifts the target opposite to the finger
// (DEGREES_PER_PIXEL) and reports started(REASON_GESTURE), then onCameraMove for each move, at
// once; lifting the finger reports idle.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    static final double DEGREES_PER_PIXEL = 0.0001;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnCameraMoveStartedListener startedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private float lastX, lastY;
    private boolean dragging;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /** The markers added and not removed, visible or not. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public void animateCamera(CameraUpdate update) {
        // Reports REASON_API_ANIMATION, unlike Play services, where a move the app starts reports
        // REASON_DEVELOPER_ANIMATION and REASON_API_ANIMATION is kept for the map's own controls
        // such as the zoom buttons.
        changeCamera(update, OnCameraMoveStartedListener.REASON_API_ANIMATION);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        startedListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    /** Camera moves here are never interrupted, so this listener is never called. */
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    private void changeCamera(CameraUpdate update, final int reason) {
        target = update.target;
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        main.post(() -> {
            started(reason);
            moved();
            idle();
        });
    }

    /** The drag listener of the fragment's view. */
    boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = true;
                    started(OnCameraMoveStartedListener.REASON_GESTURE);
                }
                // Finger right or down: the map follows it, so the centre goes west or north.
                target = new LatLng(target.latitude + (event.getY() - lastY) * DEGREES_PER_PIXEL,
                        target.longitude - (event.getX() - lastX) * DEGREES_PER_PIXEL);
                lastX = event.getX();
                lastY = event.getY();
                moved();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    idle();
                }
                break;
        }
        return true;
    }

    private void started(int reason) {
        if (startedListener != null) startedListener.onCameraMoveStarted(reason);
    }

    private void moved() {
        if (moveListener != null) moveListener.onCameraMove();
    }

    private void idle() {
        if (idleListener != null) idleListener.onCameraIdle();
    }
}
