/*
 * Holds one process-wide Linphone core behind synchronized static accessors, so the service, the
 * dialog and the phone wrapper all share it. The core is created from the two linphonerc paths in
 * the app's files directory. createAndStart builds the core at most once, destroy releases it, and
 * getLc returns null in between. The instance methods switch the core to a public NAT address and
 * refresh registration when the network type changes.
 */
package pl.telneLio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;

/**
 * Trzyma rdzen Linphone, utworzony z plikow konfiguracji, ktore skopiowal AndroCallLaucher.
 */
public class LinphoneManager {

	private static LinphoneManager instance;

	private final Context mContext;
	private final LinphoneCore mLc;
	/**
	 * The type of the last connected network that triggered a refresh; it starts at -1.
	 */
	private int mOstatniTypSieci = -1;

	private LinphoneManager(Context c, LinphoneCoreListener listener) {
		mContext = c;
		String basePath = c.getFilesDir().getAbsolutePath();
		mLc = LinphoneCoreFactory.instance().createLinphoneCore(listener, basePath + "/.linphonerc", basePath + "/linphonerc");
	}

	public static synchronized LinphoneManager createAndStart(Context c, LinphoneCoreListener listener) {
		// Later calls return the existing manager and ignore their context and listener arguments.
		if (instance == null) {
			instance = new LinphoneManager(c, listener);
		}
		return instance;
	}

	public static synchronized LinphoneManager getInstance() {
		return instance;
	}

	public static synchronized LinphoneCore getLc() {
		// Returns null after destroy or before the first createAndStart, so callers such as
		// telneLioTel must run while the service is up.
		return instance == null ? null : instance.mLc;
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.mLc.destroy();
			instance = null;
		}
	}

	/**
	 * Adres IPv4 polaczenia WiFi, jesli jest publiczny; adres prywatny, lokalny albo brak adresu daje null.
	 */
	public String sprawdzAdresPubliczny() {
		WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		int ip = wifi.getConnectionInfo().getIpAddress();
		// WifiManager reports the IPv4 address as an int with the first octet in the lowest byte,
		// so the bytes are taken from the low end upward. For octets a.b.c.d the int is d<<24 |
		// c<<16 | b<<8 | a.
		byte[] bajty = { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) };
		try {
			InetAddress adres = InetAddress.getByAddress(bajty);
			// A value of 0 means WiFi has no address. Private (10/8, 172.16/12, 192.168/16),
			// loopback and 169.254/16 link-local addresses are also rejected, so only a routable
			// address is returned, as dotted text.
			if (ip == 0 || adres.isSiteLocalAddress() || adres.isLoopbackAddress() || adres.isLinkLocalAddress()) {
				return null;
			}
			return adres.getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public void setFirewallPublicAdress(String adres) {
		mLc.setNatAddress(adres);
		// The NAT address is set before the policy, so UseNatAddress applies with the address that
		// sprawdzAdresPubliczny just found.
		mLc.setFirewallPolicy(LinphoneCore.FirewallPolicy.UseNatAddress);
	}

	/**
	 * Odswieza rejestracje, gdy polaczona siec jest innego rodzaju niz ostatnio widziana.
	 */
	public void connectivityChanged(NetworkInfo info, ConnectivityManager cm) {
		// The decision uses the network that cm reports as active, not the info argument.
		NetworkInfo polaczona = cm.getActiveNetworkInfo();
		// Nothing happens when offline or when the type equals the last one seen. Moving between
		// two WiFi networks does not refresh registration, but moving from WiFi to mobile does.
		if (polaczona == null || !polaczona.isConnected() || polaczona.getType() == mOstatniTypSieci) {
			return;
		}
		mOstatniTypSieci = polaczona.getType();
		mLc.refreshRegisters();
	}
}
