// Stand-in for Linphone's core exception.
package org.linphone.core;

public class LinphoneCoreException extends Exception {

	public LinphoneCoreException(String wiadomosc) {
		super(wiadomosc);
	}
}
