// Stand-in for Linphone's SIP core. It sends no packets: the cores made in this process register
// in one static registrar, which plays the SIP server, so one core calls another. Callbacks are
// made at once, on the calling thread.
package org.linphone.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cores find each other through the static registrar keyed by user@domain rather than through the
 * proxy, so the proxy string only shows up in the success message. Linphone's own core instead
 * sends REGISTER and INVITE to that proxy.
 */
public class LinphoneCore {

	public enum GlobalState { GlobalOn }

	public enum RegistrationState {
		RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
	}

	public enum FirewallPolicy { NoFirewall, UseNatAddress, UseStun }

	private static final Map<String, LinphoneCore> rejestr = new HashMap<String, LinphoneCore>();

	private final LinphoneCoreListener listener;
	private final List<LinphoneAuthInfo> authInfos = new ArrayList<LinphoneAuthInfo>();
	private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<LinphoneProxyConfig>();
	private LinphoneCall currentCall;
	private boolean reachable = true;
	private FirewallPolicy firewallPolicy = FirewallPolicy.NoFirewall;

	LinphoneCore(LinphoneCoreListener listener) {
		this.listener = listener;
	}

	public void addAuthInfo(LinphoneAuthInfo info) {
		authInfos.add(info);
	}

	public void clearAuthInfos() {
		authInfos.clear();
	}

	public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) {
		// The route argument is ignored here, whereas Linphone uses it as the config's outbound
		// route.
		return new LinphoneProxyConfig(identity, proxy, enableRegister);
	}

	public void addProxyConfig(LinphoneProxyConfig cfg) {
		proxyConfigs.add(cfg);
		if (cfg.register) {
			zarejestruj(cfg);
		}
	}

	/** Unregisters every registered identity, then forgets the proxy configs. */
	public void clearProxyConfigs() {
		wyrejestrujWszystkie(RegistrationState.RegistrationCleared, "Unregistration done");
		proxyConfigs.clear();
	}

	public void refreshRegisters() {
		for (LinphoneProxyConfig cfg : proxyConfigs) {
			if (cfg.register) {
				zarejestruj(cfg);
			}
		}
	}

	public void setNetworkReachable(boolean isReachable) {
		boolean wracaSiec = isReachable && !reachable;
		reachable = isReachable;
		if (!isReachable) {
			wyrejestrujWszystkie(RegistrationState.RegistrationNone, "Network unreachable");
		} else if (wracaSiec) {
			refreshRegisters();
		}
	}

	public void setFirewallPolicy(FirewallPolicy policy) {
		// The policy is only stored and changes nothing here, unlike Linphone, where it drives NAT
		// traversal.
		firewallPolicy = policy;
	}

	public FirewallPolicy getFirewallPolicy() {
		return firewallPolicy;
	}

	/** The stand-in sends no packets, so it has nowhere to put the NAT address. */
	public void setNatAddress(String address) {
	}

	/** Reads sip:user@domain; an address with no user, no domain or a blank in it is refused. */
	public LinphoneAddress interpretUrl(String destination) throws LinphoneCoreException {
		// Linphone's interpretUrl completes a bare user name with the default proxy's domain, but
		// this stub refuses anything that does not start with sip:.
		LinphoneAddress adres = LinphoneAddress.parse(destination);
		if (!destination.startsWith("sip:") || adres.getUserName().isEmpty() || adres.getDomain().isEmpty()
				|| destination.matches(".*\\s.*")) {
			throw new LinphoneCoreException("Bad address " + destination);
		}
		return adres;
	}

	public boolean isIncall() {
		return currentCall != null;
	}

	/** Calls the core registered under the address; the call fails when none is. */
	public LinphoneCall invite(LinphoneAddress to) {
		LinphoneCall call = new LinphoneCall(this, to);
		currentCall = call;
		listener.displayStatus(this, "Calling " + to);
		ustaw(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
		ustaw(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
		LinphoneCore callee = reachable ? rejestr.get(to.klucz()) : null;
		if (callee == null) {
			zakoncz(call, LinphoneCall.State.Error, "Not Found");
			return call;
		}
		LinphoneAddress from = proxyConfigs.isEmpty() ? LinphoneAddress.parse("sip:anonymous@localhost") : proxyConfigs.get(0).identity;
		LinphoneCall incoming = new LinphoneCall(callee, from);
		incoming.peer = call;
		call.peer = incoming;
		callee.currentCall = incoming;
		callee.ustaw(incoming, LinphoneCall.State.IncomingReceived, "Incoming call from " + from);
		ustaw(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
		return call;
	}

	public void acceptCall(LinphoneCall call) {
		if (call == null || call.state != LinphoneCall.State.IncomingReceived) {
			return;
		}
		for (LinphoneCall c : new LinphoneCall[] { call, call.peer }) {
			c.polaczono();
			c.core.ustaw(c, LinphoneCall.State.Connected, "Connected");
			c.core.ustaw(c, LinphoneCall.State.StreamsRunning, "Streams running");
		}
	}

	/** Ends the call on both sides; ending an unanswered incoming call declines it. */
	public void terminateCall(LinphoneCall call) {
		if (call == null || call.state == LinphoneCall.State.CallEnd || call.state == LinphoneCall.State.Error) {
			return;
		}
		zakoncz(call, LinphoneCall.State.CallEnd, "Call terminated");
		if (call.peer != null) {
			call.peer.core.zakoncz(call.peer, LinphoneCall.State.CallEnd, "Call ended by remote");
		}
	}

	public void pauseCall(LinphoneCall call) {
		if (call != null && call.state == LinphoneCall.State.StreamsRunning) {
			ustaw(call, LinphoneCall.State.Paused, "Call paused");
			call.peer.core.ustaw(call.peer, LinphoneCall.State.PausedByRemote, "Call paused by remote");
		}
	}

	public void resumeCall(LinphoneCall call) {
		if (call != null && call.state == LinphoneCall.State.Paused) {
			ustaw(call, LinphoneCall.State.StreamsRunning, "Call resumed");
			call.peer.core.ustaw(call.peer, LinphoneCall.State.StreamsRunning, "Call resumed by remote");
		}
	}

	/** Sends the digit to the other side of the current call. */
	public void sendDtmf(char number) {
		if (currentCall != null && currentCall.peer != null) {
			LinphoneCall druga = currentCall.peer;
			druga.core.listener.dtmfReceived(druga.core, druga, number);
		}
	}

	/** Ends the current call and leaves the registrar, with no callbacks to this core's listener. */
	public void destroy() {
		if (currentCall != null && currentCall.peer != null) {
			currentCall.peer.core.zakoncz(currentCall.peer, LinphoneCall.State.CallEnd, "Call ended by remote");
		}
		currentCall = null;
		for (LinphoneProxyConfig cfg : proxyConfigs) {
			if (cfg.registered) {
				rejestr.remove(cfg.identity.klucz());
			}
		}
		proxyConfigs.clear();
	}

	private void zarejestruj(LinphoneProxyConfig cfg) {
		listener.registrationState(this, cfg, RegistrationState.RegistrationProgress, "Registration in progress");
		String blad = reachable ? null : "Network unreachable";
		if (blad == null) {
			// Credentials are judged locally, by an auth info with the identity's user name and a
			// non-empty password. Linphone learns this only from the server's answer to REGISTER.
			blad = "Bad credentials";
			for (LinphoneAuthInfo info : authInfos) {
				if (!info.user.isEmpty() && !info.password.isEmpty() && info.user.equals(cfg.identity.getUserName())) {
					blad = null;
				}
			}
		}
		if (blad != null) {
			cfg.registered = false;
			listener.registrationState(this, cfg, RegistrationState.RegistrationFailed, "Registration failed: " + blad);
			return;
		}
		cfg.registered = true;
		rejestr.put(cfg.identity.klucz(), this);
		listener.registrationState(this, cfg, RegistrationState.RegistrationOk, "Registration on " + cfg.proxy + " successful");
	}

	private void wyrejestrujWszystkie(RegistrationState state, String message) {
		for (LinphoneProxyConfig cfg : proxyConfigs) {
			if (cfg.registered) {
				cfg.registered = false;
				rejestr.remove(cfg.identity.klucz());
				listener.registrationState(this, cfg, state, message);
			}
		}
	}

	private void ustaw(LinphoneCall call, LinphoneCall.State state, String message) {
		call.state = state;
		listener.callState(this, call, state, message);
	}

	private void zakoncz(LinphoneCall call, LinphoneCall.State state, String message) {
		if (currentCall == call) {
			currentCall = null;
		}
		ustaw(call, state, message);
	}
}
