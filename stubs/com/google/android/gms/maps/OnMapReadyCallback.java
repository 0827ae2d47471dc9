// Stand-in for Google Maps (the renderer needs Google Play services): see SupportMapFragment.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
