// Plain stand-in for the Linphone SIP SDK (org.linphone, a host with native code); not a SIP implementation.
package org.linphone.core;

public class CallParams {
    private boolean video;

    public void enableVideo(boolean enable) {
        video = enable;
    }
}
