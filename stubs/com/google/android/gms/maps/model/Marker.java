// Stand-in for Google Maps (the renderer needs Google Play services): a marker that GoogleMap shows.
package com.google.android.gms.maps.model;

public final class Marker {

    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
