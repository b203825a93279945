/*
 * Runs the whole app under Robolectric the way the platform would. Each test starts the launcher,
 * the service and AndroCallActivity through StartApp, then drives them through the activity's
 * methods and its telefon. A Rozmowca holds a second Linphone core from the same factory and acts
 * as the remote party, so calls can be placed, accepted and ended from either side. Its last call
 * state and DTMF digit are then checked. A listener on telefon collects the activity's
 * registration codes in rejestracja. @After destroys the peer core, the activity and the service,
 * so each test starts with a fresh core.
 */
package pl.telneLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.content.DialogInterface;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Zadania aplikacji, uruchomionej jak na telefonie: Laucher, usluga, AndroCallActivity i strona. */
@RunWith(RobolectricTestRunner.class)
public class AplikacjaTest {

	/**
	 * Both the app account and the peer register on this host, so each side's SIP address reaches
	 * the other.
	 */
	static final String SERWER = "sip.provider.example";

	/** Druga strona rozmowy: osobny rdzen z tej samej fabryki, zarejestrowany jako bob. */
	static class Rozmowca implements LinphoneCoreListener {
		/**
		 * Null config paths start the peer's core without config files, unlike the app core built
		 * by LinphoneManager.
		 */
		final LinphoneCore lc = LinphoneCoreFactory.instance().createLinphoneCore(this, null, null);
		/**
		 * These fields stay null or 0 until the peer gets an event, which lets tests check that no
		 * call ever reached it.
		 */
		LinphoneCall polaczenie;
		LinphoneCall.State stan;
		int dtmf;

		Rozmowca() {
			lc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo("bob", "haslo"));
			lc.addProxyConfig(lc.createProxyConfig("sip:bob@" + SERWER, "sip:" + SERWER, null, true));
		}

		public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {
		}

		public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {
		}

		/**
		 * Only the latest call and state are kept, so assertions see the most recent transition.
		 */
		public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
			polaczenie = call;
			stan = state;
		}

		public void displayStatus(LinphoneCore lc, String message) {
		}

		public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {
			this.dtmf = dtmf;
		}
	}

	Application app;
	ActivityController<AndroCallActivity> ekran;
	AndroCallActivity aplikacja;
	telneLioTel telefon;
	Rozmowca bob;
	/**
	 * Holds the codes the activity reported after each registration change, in arrival order.
	 */
	final List<Integer> rejestracja = new ArrayList<Integer>();

	@Before
	public void uruchom() {
		app = RuntimeEnvironment.getApplication();
		// volume1 is stored before startup so the glosnosc test can check that the activity
		// restores it on create.
		new Ustawienia(app, null, 1).setUstawienie("volume1", 2);
		// The ACTION_CALL intent with a tel: URI lets the first test check that the number reaches
		// AndroCallActivity.
		ekran = StartApp.uruchom(new Intent(Intent.ACTION_CALL, Uri.parse("tel:600100200")));
		aplikacja = ekran.get();
		telefon = aplikacja.telefon;
		telefon.AddListener(new OnStateChangedListener() {
			public void onCallStateChanged(LinphoneCall call, LinphoneCall.State cstate, String message) {
			}

			public void onRegistrationStateChanged(LinphoneCore.RegistrationState cstate, String message) {
				// Records the activity's own code at the moment each change arrives, not the raw
				// state passed to the listener.
				rejestracja.add(aplikacja.GetRegistrationState());
			}
		});
		bob = new Rozmowca();
	}

	@After
	public void zamknij() {
		// The peer core goes first. The activity then runs through its full shutdown. Destroying
		// the service last calls LinphoneManager.destroy, so the next test's createAndStart builds
		// a new core.
		bob.lc.destroy();
		ekran.pause().stop().destroy();
		StartApp.serwis.destroy();
	}

	@Test
	public void startKopiujePlikiIOtwieraStroneZNumerem() {
		// The launcher is expected to have copied these assets into the files directory before the
		// core reads linphonerc.
		for (String plik : new String[] { "linphonerc", "a", "o.wav", "r.wav" }) {
			assertTrue(plik, new File(app.getFilesDir(), plik).exists());
		}
		assertTrue(AndroCallService.isReady());
		assertEquals("600100200", aplikacja.GetNumerDoDzwonienia());
		assertEquals("file:///android_asset/www/index.html", shadowOf(StartApp.strona(aplikacja.getWindow().getDecorView())).getLastLoadedUrl());
		// Before any login, both the call code and the registration code are 0.
		assertEquals(0, aplikacja.GetState());
		assertEquals(0, aplikacja.GetRegistrationState());
	}

	@Test
	public void ustawieniaLiczbyINapisy() {
		aplikacja.SetUstawienie("autostart", 1);
		aplikacja.SetUstawienieString("tytul", "Dzwoni");
		// Writing "tytul" a second time replaces the first value, because the settings table is
		// keyed by name.
		aplikacja.SetUstawienieString("tytul", "Polaczenie");
		assertEquals(1, aplikacja.GetUstawienie("autostart"));
		assertEquals("Polaczenie", aplikacja.GetUstawienieString("tytul"));
		assertEquals(0, aplikacja.GetUstawienie("nieznane"));
		assertEquals("", aplikacja.GetUstawienieString("nieznane"));

		// wlaczOknoIncall stores the title and labels and sets "alert" to 1; wylaczOknoIncall sets
		// it back to 0.
		aplikacja.wlaczOknoIncall("Dzwoni", "Odbierz", "Odrzuc");
		assertEquals(1, aplikacja.GetUstawienie("alert"));
		assertEquals("Odrzuc", aplikacja.GetUstawienieString("przycisk2"));
		aplikacja.wylaczOknoIncall();
		assertEquals(0, aplikacja.GetUstawienie("alert"));
	}

	@Test
	public void logowanieIWylogowanie() {
		aplikacja.Login("anna", "tajne");
		// A successful login reports code 1 and then 2. The credentials stay readable through
		// GetLogin and GetHaslo.
		assertEquals("[1, 2]", rejestracja.toString());
		assertEquals("anna", aplikacja.GetLogin());
		assertEquals("tajne", aplikacja.GetHaslo());

		aplikacja.Logout();
		// Logout returns the registration code to 0 and clears the stored login.
		assertEquals(0, aplikacja.GetRegistrationState());
		assertEquals("", aplikacja.GetLogin());
	}

	@Test
	public void logowanieZPustymPolemNieUdajeSie() {
		aplikacja.Login("anna", "");
		// An empty password also passes through code 1 but ends at 0, with a failure message.
		assertEquals("[1, 0]", rejestracja.toString());
		assertTrue(aplikacja.GetWiadomosc().contains("failed"));
	}

	@Test
	public void polaczenieWychodzace() {
		aplikacja.Login("anna", "tajne");
		telefon.call("bob");
		// The activity reports code 5 before the peer answers, and the peer sees the app's account
		// as caller.
		assertEquals(5, aplikacja.GetState());
		assertEquals("bob", aplikacja.GetNumer());
		assertEquals("anna", bob.polaczenie.getRemoteAddress().getUserName());

		bob.lc.acceptCall(bob.polaczenie);
		assertEquals(3, aplikacja.GetState());
		// Advancing the main looper by three seconds makes GetDlugoscRozmowy return 3, so the call
		// duration counts on the main looper.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(3, aplikacja.GetDlugoscRozmowy());

		telefon.callTerminate();
		assertEquals(4, aplikacja.GetState());
		assertEquals(LinphoneCall.State.CallEnd, bob.stan);
		// After CallEnd, telneLioTel has cleared its tracked call.
		assertNull(telefon.aktualnePolaczenie);
	}

	@Test
	public void polaczenieDoNieznanegoKonczySieBledem() {
		// Without a login, a call to an unregistered name ends with code 4 and "Not Found", and
		// the peer never sees a call.
		telefon.call("nikt");
		assertEquals(4, aplikacja.GetState());
		assertEquals("Not Found", aplikacja.GetWiadomosc());
		assertNull(bob.polaczenie);
	}

	@Test
	public void polaczeniePrzychodzaceOdebraneIZakonczone() throws Exception {
		aplikacja.Login("anna", "tajne");
		bob.lc.invite(bob.lc.interpretUrl("sip:anna@" + SERWER));
		// An incoming call gives code 1 and the caller's user name.
		assertEquals(1, aplikacja.GetState());
		assertEquals("bob", aplikacja.GetNumer());

		telefon.callAnswer();
		assertEquals(3, aplikacja.GetState());
		assertEquals(LinphoneCall.State.StreamsRunning, bob.stan);

		telefon.callTerminate();
		assertEquals(4, aplikacja.GetState());
		assertEquals(LinphoneCall.State.CallEnd, bob.stan);
	}

	@Test
	public void oknoIncallGdyEkranUkryty() throws Exception {
		aplikacja.Login("anna", "tajne");
		aplikacja.wlaczOknoIncall("Dzwoni", "Odbierz", "Odrzuc");
		// Pausing the screen lets the service take its alert branch, which runs only while
		// AndroCallActivity.instance() is null.
		ekran.pause();

		bob.lc.invite(bob.lc.interpretUrl("sip:anna@" + SERWER));
		AlertDialog okno = otworzOkno();
		assertEquals("Dzwoni", shadowOf(okno).getTitle());
		assertEquals("bob", shadowOf(okno).getMessage());
		okno.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the looper runs work posted by the click before the peer's state is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(LinphoneCall.State.CallEnd, bob.stan);

		// A second incoming call checks the accept path: the label comes from "przycisk1", and
		// AndroCallActivity is started afterwards.
		bob.lc.invite(bob.lc.interpretUrl("sip:anna@" + SERWER));
		okno = otworzOkno();
		assertEquals("Odbierz", okno.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		okno.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(LinphoneCall.State.StreamsRunning, bob.stan);
		assertEquals(AndroCallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private AlertDialog otworzOkno() {
		// Taking the next started activity consumes it, so each call of this helper sees the
		// newest launch.
		Intent okno = shadowOf(app).getNextStartedActivity();
		assertEquals(AndroCallAlert.class.getName(), okno.getComponent().getClassName());
		// setup runs the activity through create, start and resume, so the dialog is already shown
		// when getLatestDialog reads it.
		Robolectric.buildActivity(AndroCallAlert.class, okno).setup();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void dtmfWstrzymanieIGlosnik() {
		aplikacja.Login("anna", "tajne");
		telefon.call("bob");
		bob.lc.acceptCall(bob.polaczenie);

		aplikacja.dtmf("5");
		// The peer records the sent character's code, which equals the char '5'.
		assertEquals('5', bob.dtmf);
		aplikacja.WstrzymajPolaczenie();
		// Holding on the app side reaches the peer as PausedByRemote, and resuming brings it back
		// to StreamsRunning.
		assertEquals(LinphoneCall.State.PausedByRemote, bob.stan);
		aplikacja.PrzywrocPolaczenie();
		assertEquals(LinphoneCall.State.StreamsRunning, bob.stan);

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		aplikacja.wlaczGlosnik();
		assertTrue(audio.isSpeakerphoneOn());
		aplikacja.wylaczGlosnik();
		assertFalse(audio.isSpeakerphoneOn());
	}

	@Test
	public void glosnosc() {
		assertEquals("onCreate przywraca volume1", 2, telefon.VolGet1());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		telefon.VolOn();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), telefon.VolGet1());
		telefon.VolOnV(4);
		aplikacja.Schowaj();
		// Schowaj saves the current voice volume under volume1 and, with no call in progress,
		// mutes the stream.
		assertEquals(4, aplikacja.GetUstawienie("volume1"));
		assertEquals("Schowaj bez rozmowy wycisza", 0, telefon.VolGet1());
	}

	@Test
	public void czujnikZblizeniowyPrzyRozmowie() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor czujnik = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// A range of 5 makes a reading of 0 count as near and a reading of 5 count as far under
		// telneLioTel's comparison.
		shadowOf(czujnik).setMaximumRange(5f);
		shadowOf(sm).addSensor(czujnik);
		aplikacja.Login("anna", "tajne");
		// The sensor events are sent only after a call is placed, since the test expects the
		// listener to be active by then.
		telefon.call("bob");

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(czujnik, new float[] { 0f }).build());
		assertEquals(0f, aplikacja.getWindow().getAttributes().screenBrightness, 0f);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(czujnik, new float[] { 5f }).build());
		// -1 is the value of BRIGHTNESS_OVERRIDE_NONE, so the window has returned to system
		// brightness.
		assertEquals(-1f, aplikacja.getWindow().getAttributes().screenBrightness, 0f);

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(czujnik, new float[] { 0f }).build());
		// Turning the sensor off while near still restores brightness and leaves no listener
		// registered.
		aplikacja.WylaczCzujnik();
		assertEquals(-1f, aplikacja.getWindow().getAttributes().screenBrightness, 0f);
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}

	@Test
	public void rodzajSieci() {
		aplikacja.setRodzajSieci(2);
		assertEquals(2, aplikacja.getSiec());
		// The network type stored through the activity is read back by telneLioTel from the same
		// settings store.
		assertEquals(2, telefon.getNetworkType());
	}

	@Test
	public void zmianySieci() throws Exception {
		aplikacja.Login("anna", "tajne");
		LinphoneCore lc = LinphoneManager.getLc();

		// With no active network, registration drops to 0 and a call ends at once with code 4.
		zmianaSieci(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI, "WIFI");
		assertEquals(0, aplikacja.GetRegistrationState());
		telefon.call("bob");
		assertEquals("bez sieci nikt nie odbiera", 4, aplikacja.GetState());

		// A public WiFi address makes sprawdzAdresPubliczny return it, so the core switches to
		// UseNatAddress.
		wifi("83.12.1.1");
		zmianaSieci(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI, "WIFI");
		assertEquals(2, aplikacja.GetRegistrationState());
		assertEquals(LinphoneCore.FirewallPolicy.UseNatAddress, lc.getFirewallPolicy());

		// A private address yields null from sprawdzAdresPubliczny, and the policy becomes
		// UseStun.
		wifi("192.168.1.20");
		zmianaSieci(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI, "WIFI");
		assertEquals(LinphoneCore.FirewallPolicy.UseStun, lc.getFirewallPolicy());

		// The list is cleared so that only events from the switch to mobile are checked. A new
		// network type makes connectivityChanged refresh registration, giving codes 1 and 2.
		rejestracja.clear();
		zmianaSieci(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE, "mobile");
		assertEquals(LinphoneCore.FirewallPolicy.NoFirewall, lc.getFirewallPolicy());
		assertEquals("nowa siec odswieza rejestracje", "[1, 2]", rejestracja.toString());

		// On a WIMAX network the registration code drops to 0.
		zmianaSieci(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIMAX, "WIMAX");
		assertEquals(0, aplikacja.GetRegistrationState());
	}

	@Test
	public void telefonIUrzadzenie() throws Exception {
		aplikacja.dzwonGSM("600700800");
		Intent gsm = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, gsm.getAction());
		assertEquals("tel:600700800", gsm.getDataString());

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The ringing state reaches the activity only after the main looper runs, and it reports
		// code 1 with the caller's number.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "601");
		ShadowLooper.idleMainLooper();
		assertEquals(1, aplikacja.getGSMStan());
		assertEquals("601", aplikacja.getGSMNumer());

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:aa:bb:cc");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Without a device id, the serial comes from the WiFi MAC with the colons removed; once a
		// device id is set, that id is returned.
		shadowOf(tm).setDeviceId(null);
		assertEquals("bez numeru urzadzenia MAC WiFi", "020000aabbcc", aplikacja.getNumerSeryjny());
		shadowOf(tm).setDeviceId("356938035643809");
		assertEquals("356938035643809", aplikacja.getNumerSeryjny());

		assertEquals(0, aplikacja.czyDomyslnaAplikacja());
		// Registering the launcher as preferred for ACTION_CALL makes the check return 1, and
		// nieDomyslnaAplikacja clears it again.
		app.getPackageManager().addPreferredActivity(new IntentFilter(Intent.ACTION_CALL), IntentFilter.MATCH_CATEGORY_SCHEME, null,
				new ComponentName(app, AndroCallLaucher.class));
		assertEquals(1, aplikacja.czyDomyslnaAplikacja());
		aplikacja.nieDomyslnaAplikacja();
		assertEquals(0, aplikacja.czyDomyslnaAplikacja());

		assertEquals("1.0", aplikacja.WersjaAplikacji());
	}

	private void wifi(String adres) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		// Sets the WiFi address that LinphoneManager.sprawdzAdresPubliczny reads.
		shadowOf(info).setInetAddress(InetAddress.getByName(adres));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	private void zmianaSieci(NetworkInfo.State stan, int typ, String nazwa) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, typ, 0, true, stan);
		// mTypeName is set by reflection so that getTypeName returns the given name, which
		// newInstance does not take.
		ReflectionHelpers.setField(info, "mTypeName", nazwa);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is null unless connected, matching the null check in
		// LinphoneManager.connectivityChanged.
		shadowOf(cm).setActiveNetworkInfo(stan == NetworkInfo.State.CONNECTED ? info : null);
		Intent zmiana = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
		// The receiver is called directly with a connectivity intent instead of going through a
		// real broadcast.
		new NetworkManager().onReceive(app, zmiana);
	}
}
