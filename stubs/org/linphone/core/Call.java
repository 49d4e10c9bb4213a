// Plain stand-in for the Linphone SIP SDK (org.linphone, a host with native code); not a SIP implementation.
package org.linphone.core;

import android.os.SystemClock;

public class Call {
    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, Connected, StreamsRunning, Paused, End, Released
    }

    public enum Dir {
        Outgoing, Incoming
    }

    private final Core core;
    private final Address remote;
    private final Dir dir;
    private State state;
    private long connectedAt = -1;
    private long endedAt = -1;

    Call(Core core, Address remote, Dir dir) {
        this.core = core;
        this.remote = remote;
        this.dir = dir;
    }

    void setState(State state, String message) {
        this.state = state;
        if (state == State.Connected) connectedAt = SystemClock.elapsedRealtime();
        core.callStateChanged(this, state, message);
    }

    /** The other end answers (outgoing) or the user accepts (incoming). */
    void connect() {
        setState(State.Connected, "Connected");
        setState(State.StreamsRunning, "Streams running");
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public Address getRemoteAddress() {
        return remote;
    }

    /** Seconds since the call was connected; 0 if it never was. */
    public int getDuration() {
        if (connectedAt < 0) return 0;
        long end = endedAt < 0 ? SystemClock.elapsedRealtime() : endedAt;
        return (int) ((end - connectedAt) / 1000);
    }

    public int acceptWithParams(CallParams params) {
        if (state != State.IncomingReceived) return -1;
        connect();
        return 0;
    }

    public int terminate() {
        if (state == State.End || state == State.Released) return -1;
        endedAt = SystemClock.elapsedRealtime();
        core.removeCall(this);
        setState(State.End, "Call terminated");
        setState(State.Released, "Call released");
        return 0;
    }

    /**
     * This stub jumps straight to Paused, and resume straight back to StreamsRunning; the SDK
     * passes through Pausing or Resuming and settles only after the remote end replies.
     */
    public int pause() {
        if (state != State.StreamsRunning) return -1;
        setState(State.Paused, "Call paused");
        return 0;
    }

    public int resume() {
        if (state != State.Paused) return -1;
        setState(State.StreamsRunning, "Streams running");
        return 0;
    }
}
