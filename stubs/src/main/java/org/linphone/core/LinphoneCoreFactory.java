// Stand-in for Linphone's core factory: makes stand-in cores, which meet in one in-process registrar.
package org.linphone.core;

public class LinphoneCoreFactory {

	private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

	public static LinphoneCoreFactory instance() {
		return instance;
	}

	/** The stand-in keeps no configuration: the user and factory config files are not read. */
	public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig) {
		LinphoneCore lc = new LinphoneCore(listener);
		listener.globalState(lc, LinphoneCore.GlobalState.GlobalOn, "Ready");
		return lc;
	}

	public LinphoneAuthInfo createAuthInfo(String user, String password) {
		return new LinphoneAuthInfo(user, password);
	}
}
