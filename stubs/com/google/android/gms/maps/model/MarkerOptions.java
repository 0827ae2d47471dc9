// Stand-in for Google Maps (the renderer needs Google Play services).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    public LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
