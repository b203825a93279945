/*
 * Shows a non-cancelable incoming-call dialog when AndroCallService starts it. The title and both
 * button labels come from the settings "tytul", "przycisk1" and "przycisk2", and the message is
 * the caller's user name. The positive button accepts the call through the shared core and opens
 * AndroCallActivity. The negative button terminates the call. Both buttons then close this
 * activity.
 */
package pl.telneLio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import org.linphone.core.LinphoneCall;

/**
 * Okno polaczenia przychodzacego, gdy ekran aplikacji nie jest widoczny: tytul i przyciski z ustawien
 * (wlaczOknoIncall), pierwszy odbiera i otwiera AndroCallActivity, drugi odrzuca.
 */
public class AndroCallAlert extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The call is captured once here, so both buttons act on the call that was current when
		// the dialog opened, even if the service records a newer call later.
		final LinphoneCall polaczenie = AndroCallService.currentCall();
		Ustawienia u = new Ustawienia(this, null, 1);
		new AlertDialog.Builder(this)
			.setTitle(u.getUstawienieString("tytul"))
			.setMessage(polaczenie.getRemoteAddress().getUserName())
			.setCancelable(false)
			.setPositiveButton(u.getUstawienieString("przycisk1"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LinphoneManager.getLc().acceptCall(polaczenie);
					startActivity(new Intent(AndroCallAlert.this, AndroCallActivity.class));
					finish();
				}
			})
			.setNegativeButton(u.getUstawienieString("przycisk2"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LinphoneManager.getLc().terminateCall(polaczenie);
					finish();
				}
			})
			.show();
	}
}
