/*
 * Runs the app's main settings screen and keeps each control in step with stored values. Switches,
 * seek bars and rows are bound first, then wired to one shared click handler, and then filled from
 * the "data_app" SharedPreferences and the AppDataPrefs singleton. Every change is written back
 * right away, and the getters reload the value each time they are called. The master button asks
 * for camera and phone-state permissions and then flips the stored alert flag, which shows or
 * hides the option sections. A FlashTask started on a worker thread plays a test pattern and is
 * stopped by back press, the test-off control, a flash mode change or onDestroy.
 */
package com.valsalix.flashalerts.ui.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.valsalix.flashalerts.R;
import com.valsalix.flashalerts.listener.CallEvent;
import com.valsalix.flashalerts.services.NotificationService;
import com.valsalix.flashalerts.ultis.AppDataPrefs;
import com.valsalix.flashalerts.ultis.AdPreferences;
import com.valsalix.flashalerts.ultis.ConnectivityUtils;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ads.AdManager;
import dialogs.BatteryDialog;
import events.BoostEvent;
import flash.FlashTask;
import notificationaccess.NotificationListenerHelper;
import util.IntentUtils;

/**
 * Handles every row tap itself through onClick. The setup order in onCreate is required: views are
 * bound before listeners are set, and both come before initPreferencesAndState writes values into
 * those views.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so every instance shares it. It is assigned in initPreferencesAndState, and each
     * method that reads it must run after that.
     */
    private static AppDataPrefs settings;
    /**
     * Backs the call, SMS length, flash count, battery and mode flags under short keys. The
     * getters read it, so it must be assigned before any of them is called.
     */
    private static SharedPreferences prefs;
    /**
     * Holds a cached copy only. Each is*Enabled getter reloads it from prefs, so the stored key is
     * the real value.
     */
    private boolean callEnabled;
    private DrawerLayout drawerLayout;
    private boolean flashAlertOn;
    private int flashTimes;
    private Button enableAllButton;
    private int batteryLevel;
    private boolean normalModeEnabled;
    private boolean vibrateEnabled;
    private boolean silentModeEnabled;
    private TextView batteryPercentText;
    private View dndSettingView;
    private TextView dndStartTime;
    private TextView dndStopTime;
    private LinearLayout dndStartLayout;
    private LinearLayout dndStopLayout;
    private TextView dndStartLabel;
    private TextView dndStopLabel;
    /**
     * Off time of the test pattern in ms, always a multiple of 50 when set from the seek bar (50
     * ms at progress 0).
     */
    private int smsOffLength;
    private int smsOnLength;
    /**
     * Lists the runtime permissions still missing at the last enableFlashAlerts call. It is sent
     * as one request with code 10.
     */
    private ArrayList<String> pendingPermissions;
    /**
     * Request code for the notification-access settings screen. onActivityResult checks it before
     * updating the app-notification switch.
     */
    private final int notificationRequestCode = 200;
    /**
     * Request code used when the SMS row opens the notification-access settings. It keeps that
     * result apart from notificationRequestCode.
     */
    private final int smsRequestCode = 201;
    private TextView offLengthText;
    private TextView onLengthText;
    private TextView testOnText;
    private TextView testOffText;
    public TextView languageValue;
    private SeekBar onLengthSeekBar;
    private SeekBar offLengthSeekBar;
    private SeekBar timeSeekBar;
    private SwitchCompat callSwitch;
    private TextView timeText;
    private ImageView flashEffectImage;
    private SwitchCompat smsSwitch;
    private SwitchCompat appSettingSwitch;
    private SwitchCompat normalModeSwitch;
    /**
     * One editor is reused for every write. Each setter calls commit, which saves synchronously,
     * so a value is stored before the setter returns.
     */
    private SharedPreferences.Editor prefsEditor;
    private SwitchCompat screenOnSwitch;
    /**
     * Refers to the test pattern now running, or null. Code that ends a test calls stop() and then
     * clears this field, so a later null check means no test is held.
     */
    FlashTask flashRunner;
    /**
     * Receiver for phone-state broadcasts. It is registered on the application context in
     * initPreferencesAndState and released in onDestroy.
     */
    private final CallEvent callEvent = new CallEvent();
    TextView flashManagerText;
    private SwitchCompat vibrateSwitch;
    private SwitchCompat silentSwitch;
    private int testOffCount = 0;
    /**
     * Description text shown under the first-run spotlight on the enable button. It is set in
     * initPreferencesAndState before the permission dialog can use it.
     */
    private String firstGuideText = "";
    private SwitchCompat dndSwitch;
    boolean isFlashing = false;
    /**
     * Shared by all three seek bars; each is told apart by its view id. fromUser is not checked,
     * so setProgress during initPreferencesAndState also runs this code and writes the same values
     * back to prefs.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // Length seek bars move in steps of 50 ms
                switch (seekBar.getId()) {
                    case R.id.sbTime:
                        // Progress is zero-based, so progress 0 shows "1 time(s)" and progress 9
                        // stores 10, the default flash count.
                        timeText.setText((progress + 1) + " time(s)");
                        setFlashTimes(progress + 1);
                        break;
                    case R.id.sbOffLength:
                        // A running test picks up the new length at once. With no test running,
                        // only the label and the stored value change. Example: progress 2 gives (2
                        // + 1) * 50 = 150 ms.
                        if (flashRunner != null) {
                            flashRunner.setOffLength((progress + 1) * 50);
                        }
                        offLengthText.setText(((progress + 1) * 50) + " ms");
                        setSmsOffLength((progress + 1) * 50);
                        break;
                    // Mirrors the off-length case for the lit phase, under the "sms_on" key.
                    case R.id.sbOnLength:
                        if (flashRunner != null) {
                            flashRunner.setOnLength((progress + 1) * 50);
                        }
                        onLengthText.setText(((progress + 1) * 50) + " ms");
                        setSmsOnLength((progress + 1) * 50);
                        break;
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Enables or disables both DND time rows. A disabled row does not deliver taps, so the time
     * pickers open only while DND is on. The label colour shows the state.
     */
    private void updateDndState(boolean enabled) {
        findViewById(R.id.rl_DND_start).setEnabled(enabled);
        findViewById(R.id.rl_DND_stop).setEnabled(enabled);
        if (enabled) {
            dndStartLabel.setTextColor(getResources().getColor(R.color.textBlack));
            dndStopLabel.setTextColor(getResources().getColor(R.color.textBlack));
            dndStartTime.setTextColor(getResources().getColor(R.color.text_gray));
            dndStopTime.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            dndStartLabel.setTextColor(getResources().getColor(R.color.text_gray));
            dndStopLabel.setTextColor(getResources().getColor(R.color.text_gray));
            dndStartTime.setTextColor(getResources().getColor(R.color.text_gray));
            dndStopTime.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }
    /**
     * Confirms before hiding the guide panel for good. OK hides lr6 and stores guide=false so it
     * stays hidden. Cancel only closes the dialog.
     */
    private void showHideGuide() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.hide_guide));
        alertDialogBuilder.setMessage(getString(R.string.hide_guide_des));
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                findViewById(R.id.lr6).setVisibility(View.GONE);
                AppDataPrefs.getInstance(MainActivity.this).setGuide(false);
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.create().show();
    }
    /**
     * Builds the first-run permission notice from a custom one-button layout. OK goes on to the
     * tap-target tour, Exit closes every activity in the task through finishAffinity, and the
     * policy link opens in a browser intent. Errors while building or showing are logged and not
     * passed on.
     */
    private void showPermissionDialog() {
        try {
            final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
            View view = View.inflate(MainActivity.this, R.layout.dialog_one_button, null);
            dialog.setIcon(R.drawable.logo);
            dialog.setView(view);

            if (dialog.getWindow() != null) {
                // The no-title feature has to be requested before the dialog's window is shown,
                // and the dialog is not shown until later in this method.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }


            // Both views come from the inflated custom layout, not from the activity, so they are
            // looked up on view.
            TextView title = view.findViewById(R.id.title);
            TextView message = view.findViewById(R.id.message);


            title.setText(getString(R.string.app_permission));
            message.setText(getString(R.string.perm_rationale));
            view.findViewById(R.id.dlg_one_button_btn_ok).setOnClickListener(view3 -> onPermissionDialogOk(dialog, view3));
            view.findViewById(R.id.dlg_one_button_btn_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    finishAffinity();
                }
            });
            view.findViewById(R.id.tvPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentUtils.openLink(MainActivity.this, getString(R.string.link_policy));
                }
            });

            // A tap outside the dialog will not dismiss it, so the user must choose OK, Exit or
            // the policy link.
            dialog.setCanceledOnTouchOutside(false);
            try {
                dialog.show();
            } catch (Exception e) {
                Log.e("Flashalert", "loi roi1");
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("Flashalert", "loi roi2");

        }

    }
    /**
     * Turns alerts on, or asks for the permissions that turning them on needs. On Android M and
     * above, any missing permission is requested and the result is finished in
     * onRequestPermissionsResult. Below M, permissions are granted at install, so the button
     * switches on at once.
     */
    private void enableFlashAlerts() {

        // Rebuilt on every call with the permissions still missing.
        pendingPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!ConnectivityUtils.hasPermission(this, "android.permission.CAMERA")) {
                pendingPermissions.add("android.permission.CAMERA");
            }
            if (!ConnectivityUtils.hasPermission(this, "android.permission.READ_PHONE_STATE")) {
                pendingPermissions.add("android.permission.READ_PHONE_STATE");
            }
            // When nothing is missing, the button, stored flag, blink animation and toast are all
            // updated together here, with no round trip through the permission dialog.
            if (!pendingPermissions.isEmpty()) {
                requestPermissions(pendingPermissions.toArray(new String[0]), 10);
            } else if (enableAllButton != null) {
                enableAllButton.setBackgroundResource(R.drawable.btn_on);
                enableAllButton.setText(getString(R.string.btnDisable));
                setFlashAlertEnabled(true);
                flashEffectImage.setVisibility(View.VISIBLE);
                flashEffectImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
                IntentUtils.showToast(this, getString(R.string.enabledes));
            }
        } else {
            enableAllButton.setBackgroundResource(R.drawable.btn_on);
            enableAllButton.setText(getString(R.string.btnDisable));
            setFlashAlertEnabled(true);
            flashEffectImage.setVisibility(View.VISIBLE);
            flashEffectImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
            IntentUtils.showToast(this, getString(R.string.enabledes));
        }
        // Runs even while a request is pending, so the sections show the stored flag as it is now.
        // The permission result calls it again.
        updateSectionVisibility();
    }
    /**
     * Copies the stored DND window and switch state into the views. Example: a saved start of 2230
     * splits into 22 and 30 and shows "22:30". A saved stop of 705 shows "07:05".
     */
    private void refreshDndTimes() {
        // Times are stored as hour * 100 + minute
        int savedStart = settings.getDndStart();
        int startHour = savedStart / 100;
        int startMinute = savedStart % 100;
        dndStartTime.setText(String.format("%02d", startHour) + ":" + String.format("%02d", startMinute));

        int savedStop = settings.getDndStop();
        int stopHour = savedStop / 100;
        int stopMinute = savedStop % 100;
        dndStopTime.setText(String.format("%02d", stopHour) + ":" + String.format("%02d", stopMinute));

        dndSwitch.setChecked(settings.isDnd());

        updateDndState(settings.isDnd());
    }
    /**
     * Runs as the callback after the interstitial closes. It shows the ad area again, loads the
     * next interstitial so one is ready next time, and then opens the app list.
     */
    private void openManagerAppsWithAd() {
        findViewById(R.id.lrAds).setVisibility(View.VISIBLE);
        AdManager.getInstance().loadInterstitial(this, getString(R.string.admob_home_noti_apps_interstitial_id));
        startActivity(new Intent(this, ManagerAppsActivity.class));
        overridePendingTransition(R.anim.in, R.anim.main_activity_out);
    }
    /**
     * Closes the notice and spotlights the enable button. Tapping the highlighted target enables
     * alerts and clears the first-install flag, so initPreferencesAndState will not show the
     * notice again.
     */
    private void onPermissionDialogOk(final AlertDialog dialog, View view) {
        dialog.dismiss();
        TapTargetView.showFor(this, TapTarget.forView(findViewById(R.id.ivEnableAll), getString(R.string.click_to_start), firstGuideText).targetCircleColor(android.R.color.white).outerCircleColor(R.color.outerCircleColor).dimColor(android.R.color.black).drawShadow(true).textColor(android.R.color.white), new TapTargetView.Listener() {
            @Override
            public void onTargetClick(TapTargetView tapTargetView) {
                super.onTargetClick(tapTargetView);
                enableFlashAlerts();
                settings.setFirstInstall(false);
            }
        });
    }

    /**
     * Lets the user pick which flash to use. The pre-checked item is the stored index. A choice
     * stops any running test, updates the label (0 all, 1 front, anything else back) and stores
     * the index.
     */
    public void showFlashModeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.flashmangaer);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.listFlash), AppDataPrefs.getInstance(this).getManagerFlash(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flashRunner != null) {
                    flashRunner.stop();
                    flashRunner = null;
                }
                if (which == 0) {
                    flashManagerText.setText(getString(R.string.all_flash));
                } else if (which == 1) {
                    flashManagerText.setText(getString(R.string.frontflash));
                } else {
                    flashManagerText.setText(getString(R.string.backflash));
                }
                AppDataPrefs.getInstance(MainActivity.this).setManagerFlash(which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
    /**
     * Shown when no front flash is found or the camera query fails, in place of the mode chooser.
     */
    public void showFrontFlashNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.front_flash_detected));
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
    /**
     * Stores the battery level under "battery", the key getBatteryLevel reads back.
     */
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
        prefsEditor.putInt("battery", batteryLevel);
        prefsEditor.commit();
    }
    /**
     * Each setter saves the field and the pref together. The key must match the one its getter
     * reads, here "call".
     */
    public void setCallEnabled(boolean callEnabled) {
        this.callEnabled = callEnabled;
        prefsEditor.putBoolean("call", callEnabled);
        prefsEditor.commit();
    }
    /**
     * Reads the stored flag, not the field. When on, it shows lr1 to lr5 and the ad area and
     * returns early, leaving lr6 (the guide) as it is. When off, it hides all of these, lr6
     * included.
     */
    public void updateSectionVisibility() {
        if (isFlashAlertOn()) {
            findViewById(R.id.lr1).setVisibility(View.VISIBLE);
            findViewById(R.id.lr2).setVisibility(View.VISIBLE);
            findViewById(R.id.lr3).setVisibility(View.VISIBLE);
            findViewById(R.id.lr4).setVisibility(View.VISIBLE);
            findViewById(R.id.lr5).setVisibility(View.VISIBLE);
            findViewById(R.id.lrAds).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.lrAds).setVisibility(View.GONE);
        findViewById(R.id.lr1).setVisibility(View.GONE);
        findViewById(R.id.lr2).setVisibility(View.GONE);
        findViewById(R.id.lr3).setVisibility(View.GONE);
        findViewById(R.id.lr4).setVisibility(View.GONE);
        findViewById(R.id.lr5).setVisibility(View.GONE);
        findViewById(R.id.lr6).setVisibility(View.GONE);
    }
    /**
     * Updates the resources' configuration to the new locale, then starts a new MainActivity and
     * finishes this one, so the screen inflates again with strings in the new language. The choice
     * is not stored here; applyLanguage does that.
     */
    public void setLocale(String language) {
        Locale locale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    /**
     * Stored under "nomal", the key isNormalModeEnabled reads.
     */
    public void setNormalModeEnabled(boolean normalModeEnabled) {
        this.normalModeEnabled = normalModeEnabled;
        prefsEditor.putBoolean("nomal", normalModeEnabled);
        prefsEditor.commit();
    }
    /**
     * Called from the off-length seek bar. The value is in ms and is read back by getSmsOffLength
     * with a default of 150.
     */
    public void setSmsOffLength(int smsOffLength) {
        this.smsOffLength = smsOffLength;
        prefsEditor.putInt("sms_off", smsOffLength);
        prefsEditor.commit();
    }
    public void setSmsOnLength(int smsOnLength) {
        this.smsOnLength = smsOnLength;
        prefsEditor.putInt("sms_on", smsOnLength);
        prefsEditor.commit();
    }
    /**
     * Stores the master on/off flag that isFlashAlertOn and updateSectionVisibility read back.
     */
    public void setFlashAlertEnabled(boolean flashAlertOn) {
        try {
            this.flashAlertOn = flashAlertOn;
            Log.d("TEST", "set on off: " + flashAlertOn);
            prefsEditor.putBoolean("flash_alert", flashAlertOn);
            prefsEditor.commit();
        } catch (Exception e) {

        }
    }
    /**
     * Maps the dialog index to a language code: 0 is "en", 1 is "pt", and any other index is
     * stored as 2 with "vi". The index is saved before the restart so the new activity shows the
     * matching label.
     */
    public void applyLanguage(int index) {
        if (index == 0) {
            settings.setLanguageIndex(0);
            setLocale("en");
            return;
        } else if (index == 1) {
            settings.setLanguageIndex(1);
            setLocale("pt");
            return;
        } else {
            settings.setLanguageIndex(2);
            setLocale("vi");
        }
    }
    public void setSilentModeEnabled(boolean silentModeEnabled) {
        this.silentModeEnabled = silentModeEnabled;
        prefsEditor.putBoolean("silent", silentModeEnabled);
        prefsEditor.commit();
    }
    public void setFlashTimes(int flashTimes) {
        this.flashTimes = flashTimes;
        prefsEditor.putInt("times", flashTimes);
        prefsEditor.commit();
    }
    public void setVibrateEnabled(boolean vibrateEnabled) {
        this.vibrateEnabled = vibrateEnabled;
        prefsEditor.putBoolean("vibrate", vibrateEnabled);
        prefsEditor.commit();
    }
    /**
     * Below Android M this shows the not-supported notice and does nothing else. Otherwise the
     * mode chooser is offered only when hasFrontCameraFlash returns true. A false result or any
     * exception from the camera query shows the front-flash notice.
     */
    public void openFlashManager() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showFlashNotSupported();
            return;
        }
        CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            if (hasFrontCameraFlash(cameraManager)) {
                showFlashModeDialog();
            } else {
                showFrontFlashNotice();
            }
        } catch (Exception e) {
            showFrontFlashNotice();
            e.printStackTrace();
        }
    }
    /**
     * The labels come from arrLanguage, so the array order must match the index mapping in
     * applyLanguage for the shown label and the applied locale to agree.
     */
    public void showLanguageDialog() {
        final String[] languages = getResources().getStringArray(R.array.arrLanguage);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.language_setting);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.arrLanguage), settings.getLanguageIndex(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                languageValue.setText(languages[which]);
                applyLanguage(which);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
    public void setBatteryPercentText(String text) {
        batteryPercentText.setText(text);
    }

    /**
     * True only when the helper reports NotificationService as running. Granted access alone does
     * not count.
     */
    public boolean isNotificationAccessEnabled() {
        if (NotificationListenerHelper.isServiceRunning(NotificationService.class, this)) {
            return true;
        }
        return false;
    }
    public void showFlashNotSupported() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.not_support_flash));
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }
    /**
     * Returns 0 when no level was ever stored.
     */
    public int getBatteryLevel() {
        batteryLevel = prefs.getInt("battery", 0);
        return batteryLevel;
    }
    /**
     * On KitKat and above this asks the Telephony API for the default SMS app. Earlier versions
     * query activities that view the mms-sms type and return the first package found, or null when
     * none match.
     */
    public String getDefaultSmsPackage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Telephony.Sms.getDefaultSmsPackage(context);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setType("vnd.android-dir/mms-sms");
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
        return (resolveInfoList == null || resolveInfoList.isEmpty()) ? null : resolveInfoList.get(0).activityInfo.packageName;
    }
    /**
     * The 150 ms default matches seek bar progress 2, because 150 / 50 - 1 = 2.
     */
    public int getSmsOffLength() {
        smsOffLength = prefs.getInt("sms_off", 150);
        return smsOffLength;
    }
    public int getSmsOnLength() {
        smsOnLength = prefs.getInt("sms_on", 150);
        return smsOnLength;
    }
    /**
     * Defaults to 10 flashes, which is seek bar progress 9.
     */
    public int getFlashTimes() {
        flashTimes = prefs.getInt("times", 10);
        return flashTimes;
    }
    /**
     * Opens the notification-listener settings on API 18 and above, and the accessibility settings
     * on older versions. The result comes back to onActivityResult under requestCode.
     * GuideActivity is started right after the settings screen.
     */
    public void openNotificationAccessSettings(int requestCode) {
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS") : new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        startActivityForResult(intent, requestCode);
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * Goes through the camera ids and lets the first front-facing camera decide, using its
     * flash-available value. If the device has no front camera, the result is false.
     */
    boolean hasFrontCameraFlash(CameraManager cameraManager) throws CameraAccessException {
        String[] cameraIds = cameraManager.getCameraIdList();
        for (String id : cameraIds) {
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
            if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                return cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            }
        }
        return false;
    }

    /**
     * Both request codes check the listener service again on return, since the user may have left
     * the settings screen without granting access. When access is missing, a toast is shown and
     * the switch and pref are set back to off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == notificationRequestCode) {
            if (isNotificationAccessEnabled()) {
                AppDataPrefs.getInstance(this).setNotification(true);
                appSettingSwitch.setChecked(true);
            } else {
                Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                AppDataPrefs.getInstance(this).setNotification(false);
                appSettingSwitch.setChecked(false);
            }
        }
        // The SMS switch is also gated on notification access, and turns on only if the listener
        // service is running.
        if (requestCode == smsRequestCode) {
            if (isNotificationAccessEnabled()) {
                smsSwitch.setChecked(true);
                AppDataPrefs.getInstance(this).setSms(true);
                return;
            }
            Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
            smsSwitch.setChecked(false);
            AppDataPrefs.getInstance(this).setSms(false);
        }
    }

    /**
     * EventBus delivers this on the main thread. It only works between register in onCreate and
     * unregister in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterBoostEvent(BoostEvent event) {
        if (event.shouldFinish) {
            finish();
        }
    }

    /**
     * Stops any test pattern, then opens ExitActivity in place of the default back handling, so
     * this activity stays open. If that launch throws, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (flashRunner != null) {
            flashRunner.stop();
            flashRunner = null;
        }
        try {
            startActivity(new Intent(this, ExitActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Each toggle row flips its pref and its switch together, so the two always agree. Rows that
     * need notification access send the user to settings instead of turning on.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                showHideGuide();
                return;
            case R.id.ivEnableAll:
                // Turning off needs no permission check and updates the views here. Turning on
                // goes through enableFlashAlerts, which may have to request permissions first.
                if (isFlashAlertOn()) {
                    enableAllButton.setBackgroundResource(R.drawable.btn_off);
                    enableAllButton.setText(getString(R.string.btnEnable));
                    setFlashAlertEnabled(false);
                    flashEffectImage.setVisibility(View.GONE);
                    IntentUtils.showToast(this, getString(R.string.disabledes));
                    updateSectionVisibility();
                    return;
                }
                enableFlashAlerts();
                return;
            // Three outcomes: already on turns it off; off with the listener running turns it on
            // and opens the app list; off without the listener opens settings under
            // notificationRequestCode.
            case R.id.rlAppSetting:
                if (AppDataPrefs.getInstance(this).isNotification()) {
                    AppDataPrefs.getInstance(this).setNotification(false);
                    appSettingSwitch.setChecked(false);
                    return;
                } else if (isNotificationAccessEnabled()) {
                    AppDataPrefs.getInstance(this).setNotification(true);
                    appSettingSwitch.setChecked(true);
                    if (ConnectivityUtils.isNetworkConnected(this)) {
                        // The counter counts app-list openings made while online and is kept in
                        // AdPreferences. Worked example: counts 1, 3 and 6 try the ad, while
                        // counts 2, 4 and 5 go straight to the list.
                        int openCount = AdPreferences.getInstance(this).getInt("noti_apps", 0);
                        openCount++;
                        AdPreferences.getInstance(this).putInt("noti_apps", openCount);
                        // The interstitial is shown on the first open and then every third one
                        if (openCount == 1 || openCount % 3 == 0) {
                            // When an ad is ready, the ad area is hidden and the app list opens
                            // only from the ad's close callback. When it is not ready, a load is
                            // started and the list opens at once.
                            if (AdManager.getInstance().isInterstitialReady()) {
                                findViewById(R.id.lrAds).setVisibility(View.GONE);
                                AdManager.getInstance().showInterstitial(this, () -> openManagerAppsWithAd());
                                return;
                            }

                            AdManager.getInstance().loadInterstitial(this, getString(R.string.admob_home_noti_apps_interstitial_id));
                            startActivity(new Intent(this, ManagerAppsActivity.class));
                            overridePendingTransition(R.anim.in, R.anim.main_activity_out);
                            return;
                        }
                        AdManager.getInstance().loadInterstitial(this, getString(R.string.admob_home_noti_apps_interstitial_id));
                        startActivity(new Intent(this, ManagerAppsActivity.class));
                        overridePendingTransition(R.anim.in, R.anim.main_activity_out);
                        return;
                    }
                    // The offline path skips the counter and opens the list directly.
                    AdManager.getInstance().loadInterstitial(this, getString(R.string.admob_home_noti_apps_interstitial_id));
                    startActivity(new Intent(this, ManagerAppsActivity.class));
                    overridePendingTransition(R.anim.in, R.anim.main_activity_out);
                    return;
                } else {
                    openNotificationAccessSettings(notificationRequestCode);
                    return;
                }
            case R.id.rlBattery:
                // Opens the battery dialog. Its dismiss listener is set but does nothing.
                Dialog dialog = new BatteryDialog(this, R.style.Theme_AppCompat_DayNight_Dialog);
                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                return;
            case R.id.rlCallOnOff:
                if (isCallEnabled()) {
                    callSwitch.setChecked(false);
                    setCallEnabled(false);
                    return;
                }
                callSwitch.setChecked(true);
                setCallEnabled(true);
                return;
            case R.id.rlDNDSetting:
                // The DND switch and the stored flag are flipped together. updateDndState then
                // enables or greys out the time rows to match.
                if (settings.isDnd()) {
                    dndSwitch.setChecked(false);
                    settings.setDnd(false);
                } else {
                    dndSwitch.setChecked(true);
                    settings.setDnd(true);
                }
                updateDndState(settings.isDnd());
                return;
            case R.id.rlLanguage:
                showLanguageDialog();
                return;
            case R.id.rlManagerFlash:
                openFlashManager();
                return;
            case R.id.rlNomarlMode:
                if (isNormalModeEnabled()) {
                    normalModeSwitch.setChecked(false);
                    setNormalModeEnabled(false);
                    return;
                }
                normalModeSwitch.setChecked(true);
                setNormalModeEnabled(true);
                return;
            case R.id.rlSMSOnOff:
                // Follows the same three-way pattern as rlAppSetting, without the ad logic. A
                // missing listener opens settings under smsRequestCode.
                if (AppDataPrefs.getInstance(this).isSms()) {
                    smsSwitch.setChecked(false);
                    AppDataPrefs.getInstance(this).setSms(false);
                    return;
                } else if (isNotificationAccessEnabled()) {
                    smsSwitch.setChecked(true);
                    AppDataPrefs.getInstance(this).setSms(true);
                    return;
                } else {
                    openNotificationAccessSettings(smsRequestCode);
                    return;
                }
            case R.id.rlScreenOn:
                // The switch shows the stored "disable screen on" flag directly and flips it on
                // each tap.
                if (AppDataPrefs.getInstance(this).isDisableScreenOn()) {
                    screenOnSwitch.setChecked(false);
                    AppDataPrefs.getInstance(this).setDisableScreenOn(false);
                } else {
                    screenOnSwitch.setChecked(true);
                    AppDataPrefs.getInstance(this).setDisableScreenOn(true);
                }
                return;
            case R.id.rlSilentMode:
                if (isSilentModeEnabled()) {
                    silentSwitch.setChecked(false);
                    setSilentModeEnabled(false);
                    return;
                }
                silentSwitch.setChecked(true);
                setSilentModeEnabled(true);
                return;
            case R.id.rlVibrateMode:
                if (isVibrateEnabled()) {
                    vibrateSwitch.setChecked(false);
                    setVibrateEnabled(false);
                    return;
                }
                vibrateSwitch.setChecked(true);
                setVibrateEnabled(true);
                return;
            case R.id.rl_DND_start:
                // The stored hour * 100 + minute value is split to seed the 24-hour picker.
                // Example: 2230 opens at 22:30.
                int startTime = AppDataPrefs.getInstance(this).getDndStart();
                TimePickerDialog dialogStart = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Packs the picked time back into one int. Example: 7:05 becomes 7 * 100 +
                        // 5 = 705 and shows "07:05".
                        int selectedTime = (hourOfDay * 100) + minute;
                        AppDataPrefs.getInstance(MainActivity.this).setDndStart(selectedTime);
                        String h = String.format("%02d", hourOfDay);
                        String m = String.format("%02d", minute);
                        dndStartTime.setText(h + ":" + m);
                    }
                }, startTime / 100, startTime % 100, true);
                dialogStart.setTitle(getString(R.string.start_time));
                dialogStart.show();
                return;
            case R.id.rl_DND_stop:
                // Reads through the static settings field, which holds the same AppDataPrefs
                // instance used in the start-time case.
                int stopTime = settings.getDndStop();
                TimePickerDialog dialogStop = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        int selectedTime = (hourOfDay * 100) + minute;
                        settings.setDndStop(selectedTime);
                        String h = String.format("%02d", hourOfDay);
                        String m = String.format("%02d", minute);
                        dndStopTime.setText(h + ":" + m);
                    }
                }, stopTime / 100, stopTime % 100, true);
                dialogStop.setTitle(getString(R.string.end_time));
                dialogStop.show();
                return;
            case R.id.tvTestOff:
                try {
                    // Disabling the off control and enabling the on control makes the two work as
                    // a pair, so only the action that makes sense can be tapped next.
                    testOffText.setEnabled(false);
                    testOffText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    testOnText.setEnabled(true);
                    testOnText.setTextColor(getResources().getColor(R.color.text_gray));
                    if (flashRunner != null) {
                        flashRunner.stop();
                        flashRunner = null;
                    }
                    testOffCount++;
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.tvTestOn:
                try {
                    testOffText.setEnabled(true);
                    testOffText.setTextColor(getResources().getColor(R.color.gray));
                    testOnText.setEnabled(false);
                    testOnText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    // Builds a test task from the stored on and off lengths and runs it on a new
                    // thread so the UI thread is not blocked. The seek bar listener can change its
                    // lengths while it runs.
                    flashRunner = FlashTask.create(this, getSmsOnLength(), getSmsOffLength(), 0, false);
                    new Thread(flashRunner).start();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
        }
    }
    /**
     * Registers with EventBus first so boost events can reach the activity. bindViews,
     * setListeners and initPreferencesAndState must then run in that order, because each uses
     * fields set by the one before.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            bindViews();
            setListeners();
            initPreferencesAndState();
            // Ads are loaded only when online. Offline the ad area is hidden. The interstitial
            // loaded here is the one the app-notification row checks for later.
            if (ConnectivityUtils.isNetworkConnected(this)) {
                findViewById(R.id.lrAds).setVisibility(View.VISIBLE);
                AdManager.getInstance().loadNativeAd(this, getString(R.string.admob_home_native_id));
                AdManager.getInstance().loadInterstitial(this, getString(R.string.admob_home_noti_apps_interstitial_id));
            } else {
                findViewById(R.id.lrAds).setVisibility(View.GONE);
            }
            // The default SMS package is looked up and logged only when there is one, as Log.e
            // would not take a null message.
            if (getDefaultSmsPackage(this) != null) {
                Log.e("flashflash ", getDefaultSmsPackage(this));
            }
            drawerLayout = findViewById(R.id.drawer_layout);
            // The toggle links the drawer to the toolbar's home button. syncState makes the icon
            // match the drawer's current open state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(toggle);
            toggle.syncState();
            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    // Each drawer item hands off to an IntentUtils helper and then closes the
                    // drawer. Returning true marks the item as selected.
                    menuItem.setChecked(true);
                    switch (menuItem.getItemId()) {
                        case R.id.nav_policy:
                          IntentUtils.openLink(MainActivity.this,getString(R.string.link_policy));
                            break;
                        case R.id.nav_rating:
                            IntentUtils.rateApp(MainActivity.this);
                            break;
                        case R.id.nav_send:
                            IntentUtils.sendFeedback(MainActivity.this,getString(R.string.email_feedback),"Flash Alerts FeedBack");
                            break;
                        case R.id.nav_share:
                            IntentUtils.shareApp(MainActivity.this);
                            break;
                    }
                    drawerLayout.closeDrawers();
                    return true;
                }
            });
        } catch (Exception e) {

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    /**
     * Releases what onCreate and initPreferencesAndState set up. The call receiver is unregistered
     * from the application context it was registered on, and any test pattern is stopped before
     * the activity goes away.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        getApplicationContext().unregisterReceiver(callEvent);
        if (flashRunner != null) {
            flashRunner.stop();
            flashRunner = null;
        }
        super.onDestroy();
    }
    /**
     * Handles only request code 10 from enableFlashAlerts. It counts granted results for the two
     * permissions that may have been asked for. Example: both asked and only CAMERA granted gives
     * 1 of 2, which is a denial. Only CAMERA asked and granted gives 1 of 1, which turns alerts
     * on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10) {
            int grantedCount = 0;

            try {
                for (int i = 0; i < permissions.length; i++) {
                    String permission = permissions[i];
                    if (permission.equals("android.permission.CAMERA")) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            grantedCount++;
                        }
                    } else if (permission.equals("android.permission.READ_PHONE_STATE") && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedCount++;
                    }
                }
                // Every requested permission must be granted. An interrupted request returns empty
                // arrays, which fall to the denial branch.
                if (permissions.length > 0 && grantedCount == permissions.length) {
                    // Success updates the button, stores the flag, shows the sections and plays a
                    // short test pattern so the user sees the flash work.
                    if (enableAllButton != null) {
                        enableAllButton.setBackgroundResource(R.drawable.btn_on);
                        enableAllButton.setText(getString(R.string.btnDisable));
                        setFlashAlertEnabled(true);
                        flashEffectImage.setVisibility(View.VISIBLE);
                        flashEffectImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
                        updateSectionVisibility();
                        // flashRunner keeps the task so back press, tvTestOff, a flash mode
                        // change or onDestroy can stop it.
                        flashRunner = FlashTask.create(this, getSmsOnLength(), getSmsOffLength(), 3, false);
                        new Thread(flashRunner).start();
                    }
                } else {
                    // On denial, alerts are switched off in both the UI and prefs, so a stale on
                    // flag cannot remain.
                    if (enableAllButton != null) {
                        enableAllButton.setBackgroundResource(R.drawable.btn_off);
                        enableAllButton.setText(getString(R.string.btnEnable));
                        setFlashAlertEnabled(false);
                        flashEffectImage.setVisibility(View.GONE);
                        updateSectionVisibility();
                    }
                    Toast.makeText(this, getString(R.string.permission_deny), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }
    /**
     * Looks up every view field used later. It must run before setListeners and
     * initPreferencesAndState, which use these fields.
     */
    public void bindViews() {
        flashEffectImage = findViewById(R.id.ic_flash_effect2);
        enableAllButton = findViewById(R.id.ivEnableAll);
        dndSettingView = findViewById(R.id.rlDNDSetting);
        dndStartLayout = findViewById(R.id.rl_DND_start);
        dndStopLayout = findViewById(R.id.rl_DND_stop);
        dndStartLabel = findViewById(R.id.tv_DND_start);
        dndStartTime = findViewById(R.id.tv_DND_start_time);
        dndStopLabel = findViewById(R.id.tv_DND_stop);
        dndStopTime = findViewById(R.id.tv_DND_stop_time);
        screenOnSwitch = findViewById(R.id.swScreenOn);
        callSwitch = findViewById(R.id.ivCallOnOff);
        smsSwitch = findViewById(R.id.ivSMSOnOff);
        normalModeSwitch = findViewById(R.id.ivNormalMode);
        vibrateSwitch = findViewById(R.id.ivVibrateMode);
        silentSwitch = findViewById(R.id.ivSilentMode);
        appSettingSwitch = findViewById(R.id.ivAppSetting);
        dndSwitch = findViewById(R.id.ivDND_title);
        batteryPercentText = findViewById(R.id.tvBatteryPercent);
        languageValue = findViewById(R.id.tvLanguageValue);
        onLengthSeekBar = findViewById(R.id.sbOnLength);
        offLengthSeekBar = findViewById(R.id.sbOffLength);
        timeSeekBar = findViewById(R.id.sbTime);
        testOnText = findViewById(R.id.tvTestOn);
        testOffText = findViewById(R.id.tvTestOff);
        onLengthText = findViewById(R.id.tvOnLength);
        offLengthText = findViewById(R.id.tvOffLength);
        timeText = findViewById(R.id.tvTime);
        flashManagerText = findViewById(R.id.tvManagerFlash);
    }
    /**
     * Loads stored state and writes it into the views. prefs and prefsEditor are set before any
     * getter or setter runs, because those methods use them.
     */
    public void initPreferencesAndState() {
        // Registered on the application context and released in onDestroy, so a recreated activity
        // leaves one receiver.
        this.getApplicationContext()
                .registerReceiver(callEvent, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        settings = AppDataPrefs.getInstance(this);
        prefs = getSharedPreferences("data_app", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            firstGuideText = getString(R.string.guide_first_app);
        } else {

            firstGuideText = getString(R.string.guide_first_app);
        }
            // Only a first install shows the permission notice. onPermissionDialogOk clears the
            // flag once the user starts alerts from the spotlight.
            if (settings.isFirstInstall()) {
                showPermissionDialog();
            }
        // Sets the button and blink effect from the stored flag. Calling the setter writes the
        // same value back.
        if (isFlashAlertOn()) {
            enableAllButton.setBackgroundResource(R.drawable.btn_on);
            enableAllButton.setText(getString(R.string.btnDisable));
            setFlashAlertEnabled(true);
            flashEffectImage.setVisibility(View.VISIBLE);
            flashEffectImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        } else {
            enableAllButton.setBackgroundResource(R.drawable.btn_off);
            enableAllButton.setText(getString(R.string.btnEnable));
            setFlashAlertEnabled(false);
            flashEffectImage.setVisibility(View.GONE);
        }
        updateSectionVisibility();
        String[] language = getResources().getStringArray(R.array.arrLanguage);
        // The stored index selects a label from arrLanguage, so it must be a valid position in
        // that array.
        languageValue.setText(language[settings.getLanguageIndex()]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            onLengthSeekBar.setSplitTrack(false);
            offLengthSeekBar.setSplitTrack(false);
            timeSeekBar.setSplitTrack(false);
        }
        getSmsOnLength();
        getSmsOffLength();
        getFlashTimes();
        // Converts the stored values back to zero-based progress. Example: 150 ms gives 150 / 50 -
        // 1 = 2, and 10 flashes gives 9.
        onLengthSeekBar.setProgress((smsOnLength / 50) - 1);
        offLengthSeekBar.setProgress((smsOffLength / 50) - 1);
        timeSeekBar.setProgress(flashTimes - 1);
        onLengthText.setText(smsOnLength + " ms");
        offLengthText.setText(smsOffLength + " ms");
        timeText.setText(flashTimes + " time(s)");
        batteryPercentText.setText(getBatteryLevel() + "%");
        callSwitch.setChecked(isCallEnabled());

        // When access is granted but the listener service is not running, the helper is asked to
        // rebind it, so the app-notification and SMS switches can pass their check.
        if (!NotificationListenerHelper.isServiceRunning(NotificationService.class, this)) {
            if (NotificationListenerHelper.hasNotificationAccess(this)) {
                NotificationListenerHelper.rebindListener(this);
            }
        }
        smsSwitch.setChecked(AppDataPrefs.getInstance(this).isSms());
        appSettingSwitch.setChecked(AppDataPrefs.getInstance(this).isNotification());
        normalModeSwitch.setChecked(isNormalModeEnabled());
        vibrateSwitch.setChecked(isVibrateEnabled());
        silentSwitch.setChecked(isSilentModeEnabled());
        screenOnSwitch.setChecked(AppDataPrefs.getInstance(this).isDisableScreenOn());
        refreshDndTimes();
        // Uses the same 0 all, 1 front, otherwise back mapping as showFlashModeDialog.
        int manager = AppDataPrefs.getInstance(this).getManagerFlash();
        if (manager == 0) {
            flashManagerText.setText(getString(R.string.all_flash));
        } else if (manager == 1) {
            flashManagerText.setText(getString(R.string.frontflash));
        } else {
            flashManagerText.setText(getString(R.string.backflash));
        }
    }
    /**
     * Sends every row and control to this activity's onClick and the three seek bars to the shared
     * listener. It must run after bindViews, as it uses the bound fields.
     */
    public void setListeners() {
        findViewById(R.id.rlCallOnOff).setOnClickListener(this);
        findViewById(R.id.rlSMSOnOff).setOnClickListener(this);
        findViewById(R.id.rlAppSetting).setOnClickListener(this);
        findViewById(R.id.rlBattery).setOnClickListener(this);
        findViewById(R.id.rlLanguage).setOnClickListener(this);
        findViewById(R.id.rlDNDSetting).setOnClickListener(this);
        findViewById(R.id.rl_DND_start).setOnClickListener(this);
        findViewById(R.id.rl_DND_stop).setOnClickListener(this);
        findViewById(R.id.rlManagerFlash).setOnClickListener(this);
        findViewById(R.id.rlScreenOn).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btnGuide).setOnClickListener(this);
        enableAllButton.setOnClickListener(this);
        dndSettingView.setOnClickListener(this);
        dndStartLayout.setOnClickListener(this);
        dndStopLayout.setOnClickListener(this);
        findViewById(R.id.rlNomarlMode).setOnClickListener(this);
        findViewById(R.id.rlVibrateMode).setOnClickListener(this);
        findViewById(R.id.rlSilentMode).setOnClickListener(this);
        testOnText.setOnClickListener(this);
        testOffText.setOnClickListener(this);
        onLengthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        offLengthSeekBar.setOnSeekBarChangeListener(seekBarListener);
        timeSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }
    /**
     * Calls are on by default. This getter also refreshes the cached field.
     */
    public boolean isCallEnabled() {
        callEnabled = prefs.getBoolean("call", true);
        return callEnabled;
    }
    /**
     * Normal mode is on by default and is read from "nomal", the key setNormalModeEnabled writes.
     */
    public boolean isNormalModeEnabled() {
        normalModeEnabled = prefs.getBoolean("nomal", true);
        return normalModeEnabled;
    }
    /**
     * The master flag is off by default, so a fresh install starts with the sections hidden.
     */
    public boolean isFlashAlertOn() {
        flashAlertOn = prefs.getBoolean("flash_alert", false);
        Log.d("TEST", "on off: " + flashAlertOn);
        return flashAlertOn;
    }
    /**
     * Silent mode is on by default. This getter also refreshes the cached field.
     */
    public boolean isSilentModeEnabled() {
        silentModeEnabled = prefs.getBoolean("silent", true);
        return silentModeEnabled;
    }
    /**
     * Vibrate mode is on by default. This getter also refreshes the cached field.
     */
    public boolean isVibrateEnabled() {
        vibrateEnabled = prefs.getBoolean("vibrate", true);
        return vibrateEnabled;
    }
}
