package pl.telneLio;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

/**
 * Callback for changes in call state and registration state, each passed with a message.
 */
public interface OnStateChangedListener {
/**
 * Metoda wywoływana przy zmianie stanu połączenia (START, END ...)
 * 
 * @param call 
 * @param cstate
 * @param message
 */
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State cstate,String  message);
	/**
	 * Metoda wywoływana przy zmianie stanu rejestracji (NotRegistered, Registered ...)
	 * 
	 * @param cstate
	 * @param message
	 */	
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState cstate, String  message);
}
