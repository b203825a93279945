// Stand-in for Linphone's auth info: a user name and its password.
package org.linphone.core;

public class LinphoneAuthInfo {

	final String user;
	final String password;

	LinphoneAuthInfo(String user, String password) {
		this.user = user;
		this.password = password;
	}
}
