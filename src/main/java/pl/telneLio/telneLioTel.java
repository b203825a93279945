/*
 * Wraps the shared Linphone core as a SIP phone. Login creates one account for login@serwer, and
 * call dials number@serwer. Answer, hang-up, hold and resume act on the call tracked in
 * aktualnePolaczenie. Call and registration events arriving through the two listener methods are
 * recorded first and then passed to every added listener in insertion order. The class also sets
 * the voice-call volume, reads and writes the stored network type, and dims a given activity's
 * window through the proximity sensor. setServer should be called before login or call, because
 * both build addresses from serwer.
 */
package pl.telneLio;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Telefon SIP udostepniany stronie jako "telefon": logowanie, polaczenia, glosnosc i czujnik zblizeniowy.
 */
public class telneLioTel implements OnStateChangedListener {

	private final Context kontekst;
	/**
	 * Listeners are kept in insertion order and duplicates are allowed; nothing here removes one.
	 */
	private final List<OnStateChangedListener> sluchacze = new ArrayList<OnStateChangedListener>();
	private String serwer = "";
	private SensorEventListener czujnik;

	/** Trwajace polaczenie, null gdy go nie ma. */
	public LinphoneCall aktualnePolaczenie;

	public telneLioTel(Context con) {
		kontekst = con;
	}

	public void AddListener(OnStateChangedListener l) {
		sluchacze.add(l);
	}

	public void setServer(String s) {
		serwer = s;
	}

	public void login(String login, String haslo) {
		// Clearing every proxy config and auth info first means a new login replaces the previous
		// account instead of adding a second one.
		logout();
		LinphoneCore lc = LinphoneManager.getLc();
		lc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(login, haslo));
		// With login "x" and server "s", the identity is sip:x@s and the proxy is sip:s. The final
		// true enables registration, which produces the registration events.
		LinphoneProxyConfig cfg = lc.createProxyConfig("sip:" + login + "@" + serwer, "sip:" + serwer, null, true);
		lc.addProxyConfig(cfg);
	}

	public void logout() {
		LinphoneCore lc = LinphoneManager.getLc();
		lc.clearProxyConfigs();
		lc.clearAuthInfos();
	}

	public void call(String numer) {
		LinphoneCore lc = LinphoneManager.getLc();
		AndroCallService.LinphoneGuiListener ekran = AndroCallActivity.instance();
		// A second call while one is in progress sends no invite; the screen, if present, is told
		// through onAlreadyInCall.
		if (lc.isIncall()) {
			if (ekran != null) {
				ekran.onAlreadyInCall();
			}
			return;
		}
		try {
			// When interpretUrl or invite throws LinphoneCoreException, the screen gets
			// onWrongDestinationAddress; otherwise progress arrives later through
			// onCallStateChanged.
			lc.invite(lc.interpretUrl("sip:" + numer + "@" + serwer));
		} catch (LinphoneCoreException e) {
			if (ekran != null) {
				ekran.onWrongDestinationAddress();
			}
		}
	}

	public void callAnswer() {
		// These four call controls act on aktualnePolaczenie, which is null after CallEnd, Error
		// or Idle.
		LinphoneManager.getLc().acceptCall(aktualnePolaczenie);
	}

	public void callTerminate() {
		LinphoneManager.getLc().terminateCall(aktualnePolaczenie);
	}

	public void callHold() {
		LinphoneManager.getLc().pauseCall(aktualnePolaczenie);
	}

	public void callUnHold() {
		LinphoneManager.getLc().resumeCall(aktualnePolaczenie);
	}

	public void dtmf(String d) {
		// Only the first character is sent, so "12" sends '1'; null or empty input is ignored.
		if (d != null && d.length() > 0) {
			LinphoneManager.getLc().sendDtmf(d.charAt(0));
		}
	}

	private AudioManager audio() {
		return (AudioManager) kontekst.getSystemService(Context.AUDIO_SERVICE);
	}

	public void VolOn() {
		// Uses the highest level of the voice-call stream. The flags argument of 0 sets the level
		// without showing the system volume UI.
		VolOnV(audio().getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
	}

	public void VolOnV(int v) {
		audio().setStreamVolume(AudioManager.STREAM_VOICE_CALL, v, 0);
	}

	public int VolGet1() {
		return audio().getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public void VolOff() {
		VolOnV(0);
	}

	public int getNetworkType() {
		return new Ustawienia(kontekst, null, 1).getUstawienie("rodzaj_sieci");
	}

	public void setRodzajSieci(int i) {
		new Ustawienia(kontekst, null, 1).setUstawienie("rodzaj_sieci", i);
	}

	/** Blisko czujnika ekran gasnie, daleko wraca jasnosc. */
	public void proximitySensor(final Activity a) {
		// A listener that is already registered makes this a no-op, so repeated calls never
		// register twice.
		if (czujnik != null) {
			return;
		}
		SensorManager sm = (SensorManager) kontekst.getSystemService(Context.SENSOR_SERVICE);
		final Sensor zblizeniowy = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Without a proximity sensor nothing is registered and czujnik stays null.
		if (zblizeniowy == null) {
			return;
		}
		czujnik = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				// A reading below the sensor's maximum range counts as near and sets brightness 0.
				// A reading at the maximum sets BRIGHTNESS_OVERRIDE_NONE, which returns the window
				// to system brightness. With a range of 5, a reading of 0 dims the window and 5
				// restores it.
				jasnosc(a, event.values[0] < zblizeniowy.getMaximumRange() ? 0f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sm.registerListener(czujnik, zblizeniowy, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void proximitySensorOff(Activity a) {
		if (czujnik != null) {
			((SensorManager) kontekst.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(czujnik);
			czujnik = null;
		}
		// Brightness is restored even when no listener was registered, so a window left dark is
		// always reset.
		jasnosc(a, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
	}

	private void jasnosc(Activity a, float wartosc) {
		WindowManager.LayoutParams lp = a.getWindow().getAttributes();
		lp.screenBrightness = wartosc;
		a.getWindow().setAttributes(lp);
	}

	@Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State cstate, String message) {
		// CallEnd, Error and Idle clear the tracked call; every other state stores the reported
		// call.
		boolean koniec = cstate == LinphoneCall.State.CallEnd || cstate == LinphoneCall.State.Error || cstate == LinphoneCall.State.Idle;
		// The field is updated before the listeners run, so they see the new value of
		// aktualnePolaczenie.
		aktualnePolaczenie = koniec ? null : call;
		for (OnStateChangedListener l : sluchacze) {
			l.onCallStateChanged(call, cstate, message);
		}
	}

	@Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState cstate, String message) {
		for (OnStateChangedListener l : sluchacze) {
			l.onRegistrationStateChanged(cstate, message);
		}
	}
}
