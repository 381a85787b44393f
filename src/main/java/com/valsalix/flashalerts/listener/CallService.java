/*
 * Runs while the phone rings and flashes the light when the user's settings allow it. onCreate
 * registers a screen-off receiver and a PhoneStateListener, onStartCommand makes the service
 * foreground on O and later, and onDestroy removes both listeners. On a ringing state the listener
 * checks the ringer mode, the do-not-disturb window, the master and call switches and the battery
 * threshold. If all pass, it starts a FlashTask on a new thread; going off-hook stops the shared
 * FlashTask. The current task is held in flashTask, which the screen-off receiver and the ringing
 * handler each stop and clear before it is replaced.
 */
package com.valsalix.flashalerts.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.valsalix.flashalerts.R;
import com.valsalix.flashalerts.ui.activities.MainActivity;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import java.util.Calendar;

import flash.FlashTask;
import util.IntentUtils;

public class CallService extends Service {

    /**
     * Created in onCreate and used again in onDestroy to stop listening with LISTEN_NONE.
     */
    CallStateListener stateListener;
    private Context appContext;
    private AppDataPrefs settings;
    private AudioManager audioManager;
    /**
     * Read only once in onCreate, so a ring is compared against the battery level from when the
     * service started, not the level at ring time.
     */
    private int batteryLevel;
    /**
     * Task from the latest ring; null when none has been started or after it has been stopped.
     */
    private FlashTask flashTask;
    /**
     * Turning the screen off stops the flash for the current call and drops the task.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ) {
                Log.e("flashflash","Callservice tat flash ");

                if (flashTask != null) {
                    flashTask.stop();
                    flashTask = null;
                }

            }
        }
    };
    /**
     * Handles broadcasts the same way as CallEvent's onReceive: ringing starts this service, and
     * any other state stops the shared FlashTask and this service.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            settings = AppDataPrefs.getInstance(context);
            String action = intent.getAction();

            if (action.equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
                String state = intent.getExtras().getString(
                        TelephonyManager.EXTRA_STATE);


                if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                    //Ringing
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(context, new Intent(
                                context, CallService.class));
                    } else {
                        context.startService(new Intent(
                                context, CallService.class));
                    }
                }
                else
                {
                    FlashTask.getInstance(context).stop();
                    if (IntentUtils.isServiceRunning(CallService.class, context)) {
                        Log.e("status","Case : 00000 BroadcastReceiver");
                        context.stopService(new Intent(
                                context, CallService.class));
                    }
                }
            }
        }
    };

    /**
     * Makes the service foreground, which is required after startForegroundService on O and later.
     * The channel id is the app name string, so it differs from the channel AutoStart uses.
     */
    private void showForegroundNotification() {

        final Intent main = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                main, 0);

        //Build the notification.
        Notification notification = null;

        notification = new NotificationCompat.Builder(this,
                getResources().getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_flash_noti)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("is Enabled")
                .setTicker("TICKER")
                .setContentIntent(pendingIntent)
                .build();

        // Build the notificationn channel for O and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel(
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("is Enabled");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }


        // Id 1 keeps this notification separate from AutoStart's notification with id 100.
        startForeground(1, notification);

    }

    /**
     * Reads the sticky battery broadcast without keeping a receiver. For level 45 and scale 100
     * the result is 45; for level 3 and scale 5 it is 60. If either extra is missing or the call
     * throws, it returns 50.
     */
    public int  getBatteryLevel(Context context) {

        try {
            Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new
                    IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level != -1 && scale != -1) {
                return (int) ((level / (float) scale) * 100.0f);
            }
        } catch (Exception e) {
        }
        return 50;

    }

    public void registerScreenOffReceiver() {
        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver,screenOffFilter);
    }

    public CallService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("status", "onCreateService()");
        Log.e("status", "onStartCommand()");

        // Registered before the try block so it is in place even if the telephony setup below
        // fails; onDestroy unregisters it.
        registerScreenOffReceiver();

        stateListener = new CallStateListener();
        try {
            settings = AppDataPrefs.getInstance(CallService.this);
            appContext = CallService.this;
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            batteryLevel = getBatteryLevel(appContext);

            Log.e("status", "myPhoneStateListener()");
            TelephonyManager telephony = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Call-state changes go to CallStateListener until onDestroy passes LISTEN_NONE.
            telephony.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            e.printStackTrace();


        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showForegroundNotification();
        }

        // START_STICKY makes the system recreate the service after killing it, calling
        // onStartCommand again with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        try {
            unregisterReceiver(screenOffReceiver);
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(stateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(final int state, String incomingNumber) {

            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                // Answering the call stops the flash through the FlashTask singleton.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    try {
                        Log.e("status", "Case : 22222 ");
                        if(FlashTask.getInstance(appContext).isRunning()) {
                            FlashTask.getInstance(appContext).stop();
                        }
                    }
                    catch (Exception e) {

                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:

                    try {

                        // Stays false for any ringer mode not listed below, so an unknown mode
                        // never flashes.
                        boolean modeAllowed = false;
                        //vi rung
                        switch (audioManager.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                // SILENT MODE
                                modeAllowed = settings.isSilent();
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                modeAllowed = settings.isVibrate();
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                modeAllowed = settings.isNormal();
                                break;
                        }

                        //case DND
                        final Calendar calendar = Calendar.getInstance();
                        final int minute = calendar.get(Calendar.MINUTE);
                        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        // Encodes the time as HHMM in one integer; for example, 21:05 becomes
                        // 2105.
                        int now = 100 * hour + minute;

                        int s = settings.getDndStart();
                        int t = settings.getDndStop();

                        // Handles a window that crosses midnight. With start 2200 and stop 700,
                        // stop becomes 3100; at 06:15 now becomes 3015, which lies inside
                        // 2200..3100. At 12:00 now becomes 3600, which does not. Equal start and
                        // stop values give an empty window.
                        if (t < s) {
                            t += 2400;
                        }
                        if (now < s) {
                            now += 2400;
                        }

                        if (now >= s && now < t) {
                            if (settings.isDnd()) {
                                // This break leaves the outer switch, so a ring inside an enabled
                                // do-not-disturb window skips the flash entirely.
                                break;
                            }
                        }


                        //Chi kich hoat flash khi dang bat den va khong thuoc case DND
                        if (settings.isFlashAlertOnByDefault()) {
                            if ((settings.isCall()) && modeAllowed) {
                                // The comparison is strict: a battery level equal to the threshold
                                // does not flash.
                                if (batteryLevel > settings.getBattery()) {
                                    //Flash alert when having incoming call.

                                    Log.e("status", "CALL_STATE_RINGING Case : 111111");
                                    // Stops any task still running from an earlier ring before the
                                    // new task replaces it.
                                    if (flashTask != null) {
                                        flashTask.stop();
                                        flashTask = null;
                                    }
                                    flashTask = FlashTask.create(appContext, settings.getSmsOn(), settings.getSmsOff(), 0, modeAllowed);
                                    // The task runs on its own thread so the listener returns at
                                    // once; off-hook, screen off or the next ring stops it.
                                    new Thread(flashTask).start();

                                    Log.e("status", "Case : 111111");
                                }

                            }

                        }

                    } catch (Exception e) {
                    }
                    break;
                default:
                        Log.e("status", "Case : default " + String.valueOf(state));
                    break;
            }
        }
    }

}
