package pl.telneLio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Start aplikacji w Robolectric, tak jak robi to Android: AndroCallLaucher z numerem tel:, usluga,
 * o ktora prosi, potem AndroCallActivity z intentem od Laucher. Wypisuje adres strony, numer i stany.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	static ServiceController<AndroCallService> serwis;

	/** Uruchamia Laucher z intentem, usluge i AndroCallActivity; zwraca kontroler aktywnosci. */
	static ActivityController<AndroCallActivity> uruchom(Intent wejscie) {
		Application app = RuntimeEnvironment.getApplication();
		AndroCallLaucher laucher = Robolectric.buildActivity(AndroCallLaucher.class, wejscie).setup().get();
		// Robolectric does not run a requested service by itself, so it is created here from the
		// intent the launcher started.
		serwis = Robolectric.buildService(AndroCallService.class, shadowOf(app).getNextStartedService()).create();
		// The launcher starts AndroCallActivity from posted work; the looper moves in 100 ms steps
		// until that intent appears.
		while (shadowOf(app).peekNextStartedActivity() == null) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		// Built from the launcher's intent, so the activity gets the tel: number.
		return Robolectric.buildActivity(AndroCallActivity.class, shadowOf(laucher).getNextStartedActivity()).setup();
	}

	/** Widok strony, do ktorego aktywnosc dodala mosty. */
	static WebView strona(View v) {
		// Depth-first search returns the first WebView found, or null when the tree has none.
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = strona(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void start() {
		// The number comes from system property "numer", default "123456789".
		String numer = System.getProperty("numer", "123456789");
		AndroCallActivity aktywnosc = uruchom(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numer))).get();

		System.out.println("Strona: " + shadowOf(strona(aktywnosc.getWindow().getDecorView())).getLastLoadedUrl());
		System.out.println("Numer do dzwonienia: " + aktywnosc.GetNumerDoDzwonienia());
		System.out.println("Rejestracja: " + aktywnosc.GetRegistrationState() + ", polaczenie: " + aktywnosc.GetState());
		// Destroying the service also releases the core.
		serwis.destroy();
	}
}
