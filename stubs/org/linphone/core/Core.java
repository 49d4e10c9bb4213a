// Plain stand-in for the Linphone SIP SDK (org.linphone, a host with native code); not a SIP implementation.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers each configured account on iterate() (Ok when domain, username and password are set,
 * Failed otherwise) and moves calls through their states; the remote side of an outgoing call
 * answers on the next iterate(). deliverIncomingCall lets a test ring this core.
 */
public class Core {
    private final List<CoreListener> listeners = new ArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private final PayloadType[] audioPayloadTypes = {
            new PayloadType("opus", 48000), new PayloadType("speex", 16000), new PayloadType("speex", 8000),
            new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000), new PayloadType("G722", 8000)};
    private ProxyConfig defaultProxyConfig;
    private boolean micEnabled = true;

    Core() {
    }

    public void addListener(CoreListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(CoreListener listener) {
        listeners.remove(listener);
    }

    public void iterate() {
        for (ProxyConfig cfg : proxyConfigs.toArray(new ProxyConfig[0])) {
            if (cfg.state != RegistrationState.None) continue;
            boolean ok = !isEmpty(cfg.domain) && !isEmpty(cfg.username) && !isEmpty(cfg.password);
            setRegistration(cfg, ok ? RegistrationState.Ok : RegistrationState.Failed,
                    ok ? "Registration successful" : "Missing domain, username or password");
        }
        for (Call call : calls.toArray(new Call[0])) {
            if (call.getState() == Call.State.OutgoingProgress) call.connect();
        }
    }

    /**
     * The xmlrpcUrl argument is ignored in this stub, whereas the Linphone SDK uses it as the
     * server for account-creation requests.
     */
    public AccountCreator createAccountCreator(String xmlrpcUrl) {
        return new AccountCreator(this);
    }

    void addProxyConfig(ProxyConfig cfg) {
        if (!proxyConfigs.contains(cfg)) proxyConfigs.add(cfg);
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void setDefaultProxyConfig(ProxyConfig cfg) {
        if (cfg != null) addProxyConfig(cfg);
        defaultProxyConfig = cfg;
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public void removeProxyConfig(ProxyConfig cfg) {
        if (!proxyConfigs.remove(cfg)) return;
        if (cfg == defaultProxyConfig) defaultProxyConfig = null;
        setRegistration(cfg, RegistrationState.Cleared, "Unregistered");
    }

    public PayloadType[] getAudioPayloadTypes() {
        return audioPayloadTypes;
    }

    /** sip:user@host, user@host or user; null when no user name is given. */
    public Address interpretUrl(String url) {
        // The host and scheme are dropped, so "sip:alice@host" gives an Address holding only
        // "alice", unlike Linphone, whose Address keeps the domain.
        if (url == null) return null;
        String user = url.trim().replaceFirst("^sips?:", "");
        int at = user.indexOf('@');
        if (at >= 0) user = user.substring(0, at);
        return user.isEmpty() ? null : new Address(user);
    }

    /**
     * The call argument is ignored, whereas Linphone starts from that call's current parameters.
     */
    public CallParams createCallParams(Call call) {
        return new CallParams();
    }

    public Call inviteAddressWithParams(Address address, CallParams params) {
        Call call = new Call(this, address, Call.Dir.Outgoing);
        calls.add(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        call.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
        return call;
    }

    /** Rings this core with a call from the given number (what the network would deliver). */
    public Call deliverIncomingCall(String from) {
        Call call = new Call(this, interpretUrl(from), Call.Dir.Incoming);
        calls.add(call);
        call.setState(Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    public Call getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /**
     * This is always false, and terminateConference always returns -1, since this stub has no
     * conference support.
     */
    public boolean isInConference() {
        return false;
    }

    public int terminateConference() {
        return -1;
    }

    public int terminateAllCalls() {
        for (Call call : calls.toArray(new Call[0])) call.terminate();
        return 0;
    }

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    void removeCall(Call call) {
        calls.remove(call);
    }

    void callStateChanged(Call call, Call.State state, String message) {
        for (CoreListener l : listeners.toArray(new CoreListener[0])) l.onCallStateChanged(this, call, state, message);
    }

    private void setRegistration(ProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        for (CoreListener l : listeners.toArray(new CoreListener[0])) l.onRegistrationStateChanged(this, cfg, state, message);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
