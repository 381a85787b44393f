/*
 * Receives a broadcast and does nothing, since onReceive has an empty body.
 */
package com.valsalix.flashalerts.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkRepeatReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
