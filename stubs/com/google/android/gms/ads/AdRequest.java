/*
 * Stand-in for the ad service's request (not the real library): carries nothing, as no ads are
 * served.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
