package com.valsalix.flashalerts.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.valsalix.flashalerts.R;

/**
 * Shown above the notification access settings: tells the user to switch this app on there. A tap
 * closes it.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.tvGuide).setOnClickListener(view -> finish());
    }
}
