// Stand-in for Linphone's address: a sip:user@domain URI.
package org.linphone.core;

public class LinphoneAddress {

	private final String userName;
	private final String domain;

	private LinphoneAddress(String userName, String domain) {
		this.userName = userName;
		this.domain = domain;
	}

	/** Splits sip:user@domain without checking it; a missing part is empty. */
	static LinphoneAddress parse(String uri) {
		String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
		int at = s.lastIndexOf('@');
		return new LinphoneAddress(at < 0 ? "" : s.substring(0, at), s.substring(at + 1));
	}

	public String getUserName() {
		return userName;
	}

	String getDomain() {
		return domain;
	}

	/** The user@domain key under which the registrar keeps a core. */
	String klucz() {
		return userName + "@" + domain;
	}

	@Override
	public String toString() {
		return "sip:" + klucz();
	}
}
