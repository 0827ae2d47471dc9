// Stand-in for the mobile ad service (not rebuilt here): a request that no ad ever fills.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
