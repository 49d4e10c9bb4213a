// Plain stand-in for the Linphone SIP SDK (org.linphone, a host with native code); not a SIP implementation.
package org.linphone.mediastream;

import android.os.Build;

public class Version {
    public static boolean sdkStrictlyBelow(int sdk) {
        return Build.VERSION.SDK_INT < sdk;
    }
}
