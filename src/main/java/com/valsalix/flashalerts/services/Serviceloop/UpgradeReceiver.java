/*
 * On any broadcast it receives, keeps the context and re-enables the notification listener when
 * NotificationService is not running and notification access is granted.
 */
package com.valsalix.flashalerts.services.Serviceloop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valsalix.flashalerts.services.NotificationService;

import notificationaccess.NotificationListenerHelper;

public class UpgradeReceiver extends BroadcastReceiver {
    public UpgradeReceiver() {
    }
    Context context;
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // Both conditions must hold, so an app without notification access is never asked to
        // enable the listener.
        if (!NotificationListenerHelper.isServiceRunning(NotificationService.class, context) && NotificationListenerHelper.hasNotificationAccess(context)) {
            NotificationListenerHelper.enableListener(context);
        }

    }
}
