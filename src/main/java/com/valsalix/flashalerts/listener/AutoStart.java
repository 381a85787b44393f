/*
 * On each broadcast it receives, posts a dismissible status notification saying whether flash
 * alerts are on, then sets up call and notification monitoring. The title comes from the
 * "data_app" preference file, and tapping the notification opens MainActivity with its parent back
 * stack. On Android O and later a channel is created first so the notification can be shown. It
 * then registers a CallEvent receiver for phone-state broadcasts on the application context. When
 * NotificationService is not running but notification access is granted, it asks
 * NotificationListenerHelper to enable the listener, and any exception ends the work silently.
 */
package com.valsalix.flashalerts.listener;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.valsalix.flashalerts.R;
import com.valsalix.flashalerts.services.NotificationService;
import com.valsalix.flashalerts.ui.activities.MainActivity;

import notificationaccess.NotificationListenerHelper;

public class AutoStart extends BroadcastReceiver {

    /**
     * Static, so it is overwritten on every broadcast rather than kept per receiver instance; it
     * is read only inside onReceive.
     */
    private static SharedPreferences prefs;
    /**
     * The channel and the builder must use this same id, or on O and later the notification goes
     * to a channel that does not exist.
     */
    private String channelId = "fa_ch_1";

    /**
     * Runs on every broadcast; creating a channel whose id already exists updates its name and
     * description instead of adding a second channel.
     */
    private void ensureNotificationChannel(Context context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.app_name);
                String description = context.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                final NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                channel.setDescription(description);
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        }catch (Exception e) {

        }
    }
    @Override
    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {

        Log.e("status","reboot");
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // MODE_MULTI_PROCESS asks the system to reload the file if another process has
                // written to it, so the enabled flag read below is current.
                prefs = context.getSharedPreferences("data_app",
                        Context.MODE_MULTI_PROCESS);
            } else {
                prefs = context.getSharedPreferences("data_app",
                        Context.MODE_PRIVATE);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_flash_noti)  //needed
                    .setContentText("Touch for other options.");

            final Intent main = new Intent(context, MainActivity.class);

            final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(main);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on each
            // broadcast and refreshes its extras instead of creating a new one.
            final PendingIntent resultPendingIntent = stackBuilder
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(resultPendingIntent);
            builder.setOngoing(false);       //needed
            builder.setAutoCancel(true);        //needed

            // A missing "flash_alert" key counts as enabled, so a fresh install shows the "is
            // Enabled" title.
            if (prefs.getBoolean("flash_alert", true)) {
                builder.setContentTitle(context.getResources().getString(R.string.app_name)
                        + " is Enabled");
            } else {
                builder.setContentTitle(context.getResources().getString(R.string.app_name)
                        + " is Disabled");
            }

            // Build the notificationn channel for O and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ensureNotificationChannel(context);
                builder.setChannelId(channelId);
            }

            final Notification notification = builder.build();
            NotificationManager mNotifyMgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The fixed id 100 means a later broadcast replaces this notification instead of
            // stacking another one.
            mNotifyMgr.notify(100, notification);


            // Registered on the application context so it outlives this short onReceive call; each
            // broadcast registers one more CallEvent instance.
            context.getApplicationContext().registerReceiver(new CallEvent(),
                    new IntentFilter("android.intent.action.PHONE_STATE"));
            if (!NotificationListenerHelper.isServiceRunning(NotificationService.class, context)) {
                if (NotificationListenerHelper.hasNotificationAccess(context)) {
                    NotificationListenerHelper.enableListener(context);
                }
            }
            Log.e("status","register again");
        }catch (Exception e) {

        }

    }
}
