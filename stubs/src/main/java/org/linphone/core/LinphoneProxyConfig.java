// Stand-in for Linphone's proxy config: the identity to register and the proxy to register at.
package org.linphone.core;

public class LinphoneProxyConfig {

	final LinphoneAddress identity;
	final String proxy;
	final boolean register;
	boolean registered;

	LinphoneProxyConfig(String identity, String proxy, boolean register) {
		this.identity = LinphoneAddress.parse(identity);
		this.proxy = proxy;
		this.register = register;
	}
}
