// Stand-in for Google Maps (the renderer needs Google Play services): shows the camera's target and zoom
// as text and each marker as a button with its position; a click calls the marker-click listener.
package com.google.android.gms.maps;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final LinearLayout view;
    private final TextView camera;
    private final UiSettings uiSettings = new UiSettings(this::showCamera);
    private OnMarkerClickListener markerClickListener;
    private LatLng target = new LatLng(0, 0);
    private float zoom;

    GoogleMap(LinearLayout view) {
        this.view = view;
        camera = new TextView(view.getContext());
        view.addView(camera);
        showCamera();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        showCamera();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker();
        Button button = new Button(view.getContext());
        button.setText("Marker " + options.position.latitude + ", " + options.position.longitude);
        button.setOnClickListener(v -> {
            if (markerClickListener != null) {
                // The listener's return value is ignored in this stub; Google Maps, on false, also
                // moves the camera to the marker and opens its info window.
                markerClickListener.onMarkerClick(marker);
            }
        });
        view.addView(button);
        return marker;
    }

    public void clear() {
        view.removeViews(1, view.getChildCount() - 1);
    }

    private void showCamera() {
        camera.setText("Camera " + target.latitude + ", " + target.longitude + " zoom " + zoom
                + (uiSettings.zoomControlsEnabled ? " [+] [-]" : ""));
    }
}
