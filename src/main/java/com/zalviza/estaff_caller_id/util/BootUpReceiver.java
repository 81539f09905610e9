/*
 * On a received broadcast, and only if the saved background option is on, schedules a repeating
 * alarm that starts PhoneCallService about every fifteen minutes.
 */
package com.zalviza.estaff_caller_id.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalviza.estaff_caller_id.PhoneCallService;

public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The default here is false, so nothing is scheduled when the option has never been saved.
        boolean checkBoxBackground = preferences.getBoolean(Shared.BACKGROUND_CHECK_BOX, false);
        if (checkBoxBackground) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent serviceIntent = new Intent(context, PhoneCallService.class);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a repeated
            // broadcast replaces the existing alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                    serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The first trigger comes INTERVAL_FIFTEEN_MINUTES / 60 after now, that is 900000 / 60
            // = 15000 ms, about 15 seconds. Because the alarm is inexact, the system may shift
            // later runs.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis()
                    + (AlarmManager.INTERVAL_FIFTEEN_MINUTES / 60)), AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
        }
    }
}
