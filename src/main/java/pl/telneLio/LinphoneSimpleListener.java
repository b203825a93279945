/*
 * Groups listener interfaces for core events; the nested interface receives each call state change
 * together with its message.
 */
package pl.telneLio;

import org.linphone.core.LinphoneCall;

/**
 * Sluchacze zdarzen rdzenia Linphone.
 */
public interface LinphoneSimpleListener {

	public static interface LinphoneOnCallStateChangedListener extends LinphoneSimpleListener {
		void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message);
	}
}
