/*
 * On any broadcast it receives, re-enables the notification listener when NotificationService is
 * not running and notification access is granted; unlike the alarm receiver, it checks no extras
 * or preferences.
 */
package com.valsalix.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsalix.flashalerts.services.NotificationService;

import notificationaccess.NotificationListenerHelper;

public class SensorReceiver extends BroadcastReceiver
{
    public SensorReceiver()
    {
    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!NotificationListenerHelper.isServiceRunning(NotificationService.class, context) && NotificationListenerHelper.hasNotificationAccess(context)) {
            NotificationListenerHelper.enableListener(context);
        }
    }
}
