/*
 * Reacts to phone-state broadcasts. A ringing phone starts CallService, as a foreground service on
 * O and later. Any other state stops the shared FlashTask and stops CallService if it is running.
 */
package com.valsalix.flashalerts.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.valsalix.flashalerts.ultis.AppDataPrefs;

import flash.FlashTask;
import util.IntentUtils;

public class CallEvent extends BroadcastReceiver {
    private AppDataPrefs settings;

    public CallEvent() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        settings = AppDataPrefs.getInstance(context);
        String action = intent.getAction();

        if (action.equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
            String state = intent.getExtras().getString(
                    TelephonyManager.EXTRA_STATE);


            // Only the ringing state starts the service; idle and off-hook both take the stop
            // branch, so answering or ending a call turns the flash off.
            if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)){
                //Ringing
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Starting with startForegroundService obliges CallService to call
                    // startForeground soon afterwards, which it does in onStartCommand on O and
                    // later.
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
}
