/*
 * When flash alerts are switched on in the stored preferences, this receiver re-enables the
 * notification listener. It does so only if the intent carries RepeatService=true,
 * NotificationService is not running and notification access is granted. A partial wake lock keeps
 * the CPU awake while the check runs, and is released afterwards.
 */
package com.valsalix.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.valsalix.flashalerts.services.NotificationService;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import notificationaccess.NotificationListenerHelper;

public class AlarmRepeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (AppDataPrefs.getInstance(context).isFlashAlert()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
            //Acquire the lock
            wakeLock.acquire();

            // Restart the notification listener service if it is not running
            Bundle extras = intent.getExtras();

            if (extras != null) {
                // A missing RepeatService extra reads as false, so an intent without it never
                // re-enables the listener.
                boolean repeatService = extras.getBoolean("RepeatService", false);
                if (repeatService && !NotificationListenerHelper.isServiceRunning(NotificationService.class, context) && NotificationListenerHelper.hasNotificationAccess(context)) {
                    NotificationListenerHelper.enableListener(context);
                }
            }

            //Release the lock
            wakeLock.release();

        }

    }
}
