// Plain stand-in for the Linphone SIP SDK (org.linphone, a host with native code); not a SIP implementation.
package org.linphone.core;

/** A configured account; the Core registers it on its next iterate(). */
public class ProxyConfig {
    final String domain;
    final String username;
    final String password;
    RegistrationState state = RegistrationState.None;

    ProxyConfig(String domain, String username, String password) {
        this.domain = domain;
        this.username = username;
        this.password = password;
    }

    public RegistrationState getState() {
        return state;
    }
}
