// Plain stand-in for the Linphone SIP SDK (org.linphone, a host with native code); not a SIP implementation.
package org.linphone.core;

public interface CoreListener {
    void onCallStateChanged(Core lc, Call call, Call.State state, String message);

    void onRegistrationStateChanged(Core core, ProxyConfig cfg, RegistrationState state, String message);
}
