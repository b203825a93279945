/*
 * Runs the Linphone core as a started service and acts as the core's listener. It caches the
 * latest call and registration state in static fields, so any component can read them without
 * binding. Each core callback updates the cache first. It then forwards the event to
 * AndroCallActivity, or to its telefon, when an activity instance exists. When no activity exists
 * and a call arrives while the "alert" setting is 1, the service opens AndroCallAlert instead.
 * Until the first onCreate runs, the static getters return null.
 */
package pl.telneLio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Usluga w tle: uruchamia rdzen Linphone, pamieta ostatni stan polaczenia i rejestracji
 * i przekazuje je do telefonu widocznego AndroCallActivity.
 */
public class AndroCallService extends Service implements LinphoneCoreListener {

	/** Zdarzenia rdzenia, ktore obsluguje ekran aplikacji. */
	public interface LinphoneGuiListener {
		void onAlreadyInCall();

		void onCannotGetCallParameters();

		void onWrongDestinationAddress();

		void onDisplayStatus(String message);

		void onGlobalStateChangedToOn(String message);
	}

	private static AndroCallService instance;

	private static LinphoneCall polaczenie;
	private static LinphoneCall.State stan;
	private static String wiadomosc;
	private static LinphoneCore.RegistrationState stanRejestracji;
	private static String wiadomoscRejestracji;

	/**
	 * True only while this service is between onCreate and onDestroy and the manager still holds a
	 * core; both checks must pass.
	 */
	public static boolean isReady() {
		return instance != null && LinphoneManager.isInstanciated();
	}

	public static AndroCallService instance() {
		return instance;
	}

	public static LinphoneCall currentCall() {
		return polaczenie;
	}

	public static LinphoneCall.State getState() {
		return stan;
	}

	public static String getMessage() {
		return wiadomosc;
	}

	public static LinphoneCore.RegistrationState getRegState() {
		return stanRejestracji;
	}

	public static String getRegMessage() {
		return wiadomoscRejestracji;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The cache is reset to idle, empty values before the core starts, so a new service
		// instance does not report the call or registration of a previous one.
		polaczenie = null;
		stan = LinphoneCall.State.Idle;
		wiadomosc = "";
		stanRejestracji = LinphoneCore.RegistrationState.RegistrationNone;
		wiadomoscRejestracji = "";
		instance = this;
		// Passing this as the listener routes every core event into the callback methods below;
		// createAndStart ignores the listener if a manager already exists.
		LinphoneManager.createAndStart(this, this);
	}

	@Override
	public void onDestroy() {
		// Destroying the manager clears its singleton, so the next onCreate builds a fresh core
		// through createAndStart.
		LinphoneManager.destroy();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; clients read state through the static accessors instead.
		return null;
	}

	@Override
	public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
		// Only the switch to GlobalOn is forwarded; every other global state is dropped.
		if (state == LinphoneCore.GlobalState.GlobalOn && AndroCallActivity.instance() != null) {
			AndroCallActivity.instance().onGlobalStateChangedToOn(message);
		}
	}

	@Override
	public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
		// The registration state is cached even when no screen exists, so getRegState can report
		// it later.
		stanRejestracji = state;
		wiadomoscRejestracji = message;
		if (AndroCallActivity.instance() != null) {
			AndroCallActivity.instance().telefon.onRegistrationStateChanged(state, message);
		}
	}

	@Override
	public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
		// The call, state and message are stored before any forwarding, so the screen or the alert
		// can read currentCall during the same event.
		polaczenie = call;
		stan = state;
		wiadomosc = message;
		if (AndroCallActivity.instance() != null) {
			AndroCallActivity.instance().telefon.onCallStateChanged(call, state, message);
		} else if (state == LinphoneCall.State.IncomingReceived && new Ustawienia(this, null, 1).getUstawienie("alert") == 1) {
			// Reached only when no activity exists, the state is IncomingReceived and "alert" is
			// stored as 1; a missing setting reads as 0, so the alert is off by default. The
			// NEW_TASK flag is needed because a service has no task to start an activity in.
			startActivity(new Intent(this, AndroCallAlert.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	@Override
	public void displayStatus(LinphoneCore lc, String message) {
		if (AndroCallActivity.instance() != null) {
			AndroCallActivity.instance().onDisplayStatus(message);
		}
	}

	@Override
	public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {
	}
}
