// Stand-in for Linphone's core listener: the callbacks the stand-in core makes.
package org.linphone.core;

public interface LinphoneCoreListener {

	void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);

	void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message);

	void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message);

	void displayStatus(LinphoneCore lc, String message);

	void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf);
}
