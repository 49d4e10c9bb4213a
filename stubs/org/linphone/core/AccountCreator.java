// Plain stand-in for the Linphone SIP SDK (org.linphone, a host with native code); not a SIP implementation.
package org.linphone.core;

public class AccountCreator {
    private final Core core;
    private String domain;
    private String username;
    private String password;
    private String displayName;
    private TransportType transport = TransportType.Udp;

    AccountCreator(Core core) {
        this.core = core;
    }

    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public TransportType getTransport() { return transport; }
    public void setTransport(TransportType transport) { this.transport = transport; }

    /** Creates the account and adds it to the core, as the SDK does. */
    public ProxyConfig createProxyConfig() {
        ProxyConfig cfg = new ProxyConfig(domain, username, password);
        core.addProxyConfig(cfg);
        return cfg;
    }
}
