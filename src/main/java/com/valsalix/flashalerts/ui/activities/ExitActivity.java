/*
 * Exit confirmation screen with an ad area that is shown and filled with a native ad only when the
 * network is connected, and hidden otherwise. Confirming posts a BoostEvent and closes the screen,
 * while cancelling only closes it.
 */
package com.valsalix.flashalerts.ui.activities;

import android.os.Bundle;
import android.view.View;

import com.valsalix.flashalerts.R;
import com.valsalix.flashalerts.ultis.ConnectivityUtils;

import org.greenrobot.eventbus.EventBus;
import ads.AdManager;
import events.BoostEvent;

import androidx.appcompat.app.AppCompatActivity;

public class ExitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        // Checking connectivity first means no native ad is requested offline.
        if (ConnectivityUtils.isNetworkConnected(this)) {
            findViewById(R.id.lrAds).setVisibility(View.VISIBLE);
            AdManager.getInstance().loadNativeAd(this, getString(R.string.admob_exit_activity_native_id));
        } else {
            // GONE rather than INVISIBLE, so the empty ad area takes no layout space.
            findViewById(R.id.lrAds).setVisibility(View.GONE);
        }

        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the confirm button posts a BoostEvent(true) through EventBus before closing.
                // Cancel just closes.
                EventBus.getDefault().post(new BoostEvent(true));
                // finish() is called only after the event has been handed to EventBus.
                finish();
            }
        });

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
