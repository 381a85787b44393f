/*
 * Creates the app-open ad manager when the process starts. It also schedules a repeating broadcast
 * to AlarmRepeatReceiver that carries RepeatService=true.
 */
package com.valsalix.flashalerts;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import com.valsalix.flashalerts.services.Serviceloop.AlarmRepeatReceiver;
import com.valsalix.flashalerts.ultis.AppOpenManager;

/**
 * Holds the app-open ad manager, and sets the repeating alarm that lets AlarmRepeatReceiver start
 * the notification listener again.
 */
public class App extends Application {
    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);

        Intent repeat = new Intent(this, AlarmRepeatReceiver.class).putExtra("RepeatService", true);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every process
        // start. Scheduling again therefore replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, repeat, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Elapsed-realtime wakeup counts time since boot, including sleep, and wakes the device.
        // Inexact timing lets the system batch the alarm: the first comes about 15 minutes from
        // now, then about every 15 minutes.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }
}
