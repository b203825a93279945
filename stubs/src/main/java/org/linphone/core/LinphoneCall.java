// Stand-in for Linphone's call: one side of a call between two cores of this process.
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {

	public enum State {
		Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, Connected,
		StreamsRunning, Paused, PausedByRemote, Error, CallEnd
	}

	final LinphoneCore core;
	private final LinphoneAddress remoteAddress;
	LinphoneCall peer;
	State state = State.Idle;
	private long start;

	LinphoneCall(LinphoneCore core, LinphoneAddress remoteAddress) {
		this.core = core;
		this.remoteAddress = remoteAddress;
	}

	public LinphoneAddress getRemoteAddress() {
		return remoteAddress;
	}

	/** Seconds since the call was answered, 0 before that. */
	public int getDuration() {
		return start == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - start) / 1000);
	}

	void polaczono() {
		start = SystemClock.elapsedRealtime();
	}
}
