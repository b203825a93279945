/*
 * Checks how BootUpReceiver handles a boot broadcast. While the setting "autostart" is unset, it
 * schedules nothing. Once the setting is 1, it schedules an RTC_WAKEUP alarm about five seconds
 * later, whose PendingIntent starts AndroCallService as a service.
 */
package pl.telneLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.telneLio.receivers.BootUpReceiver;

/** Po starcie systemu usluga startuje po 5 s, tylko gdy autostart jest wlaczony. */
@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

	@Test
	public void autostartUruchamiaUslugePo5s() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarmy = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// A fresh settings database has no "autostart" row, which reads as 0, so no alarm is
		// scheduled.
		assertNull("autostart wylaczony", alarmy.getNextScheduledAlarm());

		new Ustawienia(app, null, 1).setUstawienie("autostart", 1);
		// The clock is read just before the broadcast, so the alarm should fire about 5000 ms
		// after this value.
		long teraz = System.currentTimeMillis();
		new BootUpReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowAlarmManager.ScheduledAlarm alarm = alarmy.getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// A one-second tolerance covers the time between reading the clock and the receiver
		// scheduling the alarm.
		assertEquals(teraz + 5000, alarm.getTriggerAtMs(), 1000);
		assertEquals(AndroCallService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// isServiceIntent confirms that the PendingIntent was made to start a service, not an
		// activity or a broadcast.
		assertEquals(true, shadowOf(alarm.operation).isServiceIntent());
	}
}
