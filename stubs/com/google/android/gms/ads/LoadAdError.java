// Stand-in for play-services-ads LoadAdError (not served).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The only answer this stand-in gives: no ad service, so no ad. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill: no ad service in this build", "com.google.android.gms.ads");
    }
}
