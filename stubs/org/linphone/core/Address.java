// Plain stand-in for the Linphone SIP SDK (org.linphone, a host with native code); not a SIP implementation.
package org.linphone.core;

public class Address {
    private final String username;

    Address(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
