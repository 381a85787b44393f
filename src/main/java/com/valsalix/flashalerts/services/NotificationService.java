/*
 * Watches posted status-bar notifications and flashes the light for SMS messages or for apps the
 * user has chosen. onBind loads the settings and the chosen apps into static fields and registers
 * a screen-off receiver. onNotificationPosted matches the posting package and calls flashIfNeeded,
 * which checks the ringer mode, the do-not-disturb window, the master switch and the battery level
 * before starting a FlashTask on a new thread. The static listening flag follows bind, rebind,
 * unbind and destroy. When the service is destroyed or its task removed while access is still
 * granted, NotificationListenerHelper is asked to rebind it.
 */
package com.valsalix.flashalerts.services;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.valsalix.flashalerts.ultis.AppDataPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.NotificationItem;
import model.StatusNotification;
import flash.FlashTask;
import notificationaccess.NotificationListenerHelper;

public class NotificationService extends NotificationListenerService {

    /**
     * Static and shared with addNotification and removeNotification; it is null until onBind loads
     * it, and those two methods do nothing while it is null.
     */
    public static ArrayList<NotificationItem> notificationItems;
    private static boolean listening = false;
    /**
     * Set in onBind and read by flashIfNeeded, so a bind must happen first; if it is still null,
     * the resulting exception is swallowed inside onNotificationPosted.
     */
    private static AppDataPrefs settings;
    private AudioManager audioManager;
    private FlashTask flashTask;
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ) {
                Log.e("flashflash","Notification tat flash ");

                if (flashTask != null) {
                    flashTask.stop();
                    flashTask = null;
                }

            }
        }
    };

    public static void addNotification(StatusNotification statusNotification) {
        try {
            if (notificationItems != null) {
                notificationItems.add(statusNotification.toNotificationItem());
            }
        } catch (Exception e) {

        }
    }

    public static boolean isListening() {
        return listening;
    }

    public static void removeNotification(StatusNotification statusNotification) {
        try {
            if (notificationItems != null) {
                // ArrayList.remove compares with equals, so the newly built item removes only an
                // entry that NotificationItem considers equal; otherwise the list is unchanged.
                notificationItems.remove(statusNotification.toNotificationItem());
            }
        } catch (Exception e) {

        }
    }

    public void flashIfNeeded() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Stays true for a ringer mode not listed below. Each mode is decided by its own
        // setting, as in CallService.
        boolean modeAllowed = true;

        switch (audioManager.getRingerMode()) {

            case AudioManager.RINGER_MODE_SILENT:
                // SILENT MODE
                if (!settings.isSilent()) {
                    modeAllowed = false;
                    break;
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                // VIBRATE MODE
                if (!settings.isVibrate()) {
                    modeAllowed = false;
                    break;
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                // NORMAL MODE
                if (!settings.isNormal()) {
                    modeAllowed = false;
                }
                break;
        }

        boolean isDND = false;

        // Reads the do-not-disturb window through a fresh getInstance call rather than the static
        // settings field.
        AppDataPrefs prefs = AppDataPrefs.getInstance(this);
        final Calendar calendar = Calendar.getInstance();
        final int minute = calendar.get(Calendar.MINUTE);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int now = 100 * hour + minute;
        int s = prefs.getDndStart();
        int t = prefs.getDndStop();
        // Uses the same midnight handling as CallService: with start 2300 and stop 600, stop
        // becomes 3000, and at 01:30 now becomes 130+2400=2530, which is inside 2300..3000.
        if (t < s) {
            t += 2400;
        }
        if (now < s) {
            now += 2400;
        }
        if (now >= s && now < t) {
            if (prefs.isDnd()) {
                isDND = true;
            }
        }

        // Inside an enabled do-not-disturb window nothing happens, not even the log line.
        if (!isDND) {
            // The battery level is read fresh for each notification; a level equal to the
            // threshold does not flash.
            if (modeAllowed
                    && settings.isFlashAlertOnByDefault()
                    && getBatteryLevel(this)
                    > settings.getBattery()) {

                if (flashTask != null) {
                    flashTask.stop();
                    flashTask = null;
                }

                // Passes getTimes() as the third argument and false as the last, where the call
                // path passes 0 and modeAllowed.
                flashTask = FlashTask.create(this,settings.getSmsOn(),settings.getSmsOff(),settings.getTimes(),false);
                new Thread(flashTask).start();


            } else {
                Log.e("TEST", "not have noty");
            }
        }
    }

    /**
     * Same calculation as CallService.getBatteryLevel, but registers on the given context
     * directly; it falls back to 50 in the same cases.
     */
    public int  getBatteryLevel(Context context) {

        try {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            if (level != -1 && scale != -1) {
                return (int) ((level / (float) scale) * 100.0f);
            }
        } catch (Exception e) {
        }
        return 50;
    }

    /**
     * On KitKat and later it asks Telephony for the default SMS app. On earlier versions it
     * returns the package of the first activity that views the mms-sms type, or null if there is
     * none.
     */
    public String getDefaultSmsPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(context);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("vnd.android-dir/mms-sms");

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0).activityInfo.packageName;

    }

    public final boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    public void registerScreenOffReceiver() {
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver,screenOffFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // Set before the work below so isListening reports true even if loading the settings
            // throws.
            listening = true;
            registerScreenOffReceiver();
            settings = AppDataPrefs.getInstance(this);
            // Replaces the static list reference on every bind, so items added earlier through
            // addNotification are not kept.
            notificationItems = settings.getAppsList();
        } catch (Exception e) {}

        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        listening = false;
        super.onDestroy();
        try {
            unregisterReceiver(screenOffReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If access is still granted, asks for a rebind so the listener comes back after being
        // destroyed.
        if (NotificationListenerHelper.hasNotificationAccess(this)) {
            NotificationListenerHelper.rebindListener(this);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        try {

            // A null default SMS package matches no notification.
            if (statusBarNotification.getPackageName().equalsIgnoreCase(getDefaultSmsPackage(this))
                    && AppDataPrefs.getInstance(this).isSms()) {
                // When the screen-on option is set, a notification that arrives while the screen
                // is on is ignored.
                if (AppDataPrefs.getInstance(this).isDisableScreenOn()) {
                    if (isScreenOn()) {
                        return;
                    }
                }
                flashIfNeeded();
                // An SMS match returns here, so the app list is not also checked for the SMS
                // package.
                return;
            }
            if (AppDataPrefs.getInstance(this).isNotification()) {
                if (AppDataPrefs.getInstance(this).isDisableScreenOn()) {
                    if (isScreenOn()) {
                        return;
                    }
                }
                String packageName = statusBarNotification.getPackageName();

                if (this.notificationItems == null || this.notificationItems.size() == 0) {
                    return;
                }

                // Every matching entry calls flashIfNeeded, so a package listed twice starts two
                // tasks in turn, and the second stops the first.
                for (NotificationItem notificationItem : this.notificationItems) {
                    if (packageName.equalsIgnoreCase(notificationItem.getPackageName())) {
                        flashIfNeeded();
                    }
                }
            }
        } catch (Exception e) {}
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        try {
            // An AbstractMethodError from the superclass call is printed instead of being thrown.
            super.onNotificationRemoved(statusBarNotification);
        } catch (AbstractMethodError e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        // Sets the same flag and receiver as onBind, but settings and the app list are not
        // reloaded here.
        listening = true;
        registerScreenOffReceiver();
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        if (NotificationListenerHelper.hasNotificationAccess(this)) {
            NotificationListenerHelper.rebindListener(this);
        }
        super.onTaskRemoved(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // From here on isListening reports false until the next bind or rebind.
        listening = false;
        return super.onUnbind(intent);
    }
}
