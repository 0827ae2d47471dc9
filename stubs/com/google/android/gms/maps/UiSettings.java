// Stand-in for Google Maps (the renderer needs Google Play services): the map shows [+] [-] while zoom
// controls are on.
package com.google.android.gms.maps;

public class UiSettings {

    private final Runnable changed;
    boolean zoomControlsEnabled;

    UiSettings(Runnable changed) {
        this.changed = changed;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        changed.run();
    }
}
