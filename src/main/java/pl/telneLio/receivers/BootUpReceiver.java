/*
 * Schedules a one-time alarm that starts AndroCallService five seconds after each received
 * broadcast, but only when the stored "autostart" setting equals 1.
 */
package pl.telneLio.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import pl.telneLio.AndroCallService;
import pl.telneLio.Ustawienia;

public class BootUpReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Opoznienie (w ms) jednorazowego uruchomienia Service po starcie systemu
        int opoznienieStartu = 5000;

        Ustawienia ust = new Ustawienia(context, null, 1);

        // Any other value leaves nothing scheduled.
        if (ust.getUstawienie("autostart") == 1)
        {
            AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent razIntent = new Intent(context, AndroCallService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a repeated
            // broadcast replaces the pending alarm instead of adding another.
            PendingIntent startSerwisu = PendingIntent.getService(context, 0, razIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC_WAKEUP counts wall-clock time and wakes the device, e.g. now + 5000 ms.
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+opoznienieStartu, startSerwisu);
        }
    }
}
