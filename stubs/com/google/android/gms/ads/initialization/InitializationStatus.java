// Stand-in for play-services-ads InitializationStatus (not served).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
