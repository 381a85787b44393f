/*
 * Drives MainActivity and ExitActivity under Robolectric by clicking rows, dialogs and drawer
 * items, then checks what AppDataPrefs holds, what the screen shows and which intents were
 * started. setUp clears the singletons first, so AppDataPrefs is built again for each test's new
 * application. The start helpers call setup(), which takes the activity through its create and
 * resume steps. One helper first marks the first install done and writes the flash_alert flag
 * straight into the "data_app" preferences. idle() drains the main looper so that posted work runs
 * before the assertions. nextStarted removes one intent from the shadow's record of started
 * activities on each call, so repeated calls see different launches.
 */
package com.valsalix.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;
import com.valsalix.flashalerts.ui.activities.ExitActivity;
import com.valsalix.flashalerts.ui.activities.GuideActivity;
import com.valsalix.flashalerts.ui.activities.MainActivity;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3, 8, 10, 11, 12, 13 and 14: MainActivity's rows and dialogs, and ExitActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Fetched anew in setUp after the reset, so it writes to the same preferences the activity
     * under test reads.
     */
    private AppDataPrefs prefs;

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance; otherwise the instance left by the previous test, bound to
        // that test's application, would be returned.
        TestSupport.resetSingletons();
        prefs = AppDataPrefs.getInstance(TestSupport.context());
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sets up the state that accepting the consent dialog leaves behind, with alerts already on,
     * so tests can go straight to the rows.
     */
    private MainActivity startWithAlertsOn() {
        prefs.setFirstInstall(false);
        // commit() writes synchronously, so the value is stored before the activity is created and
        // reads it.
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putBoolean("flash_alert", true).commit();
        return start();
    }

    private void idle() {
        // Runs every task posted to the main looper, such as dialog dismissals and the tap target
        // being attached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void consentOkThenTapTargetEnablesAlerts() {
        // Granting both permissions up front lets the tap on the target enable alerts, instead of
        // stopping at the permission request seen in enableAsksPermissionsThenGrantedOrDenied.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = start();
        // On a fresh install the consent dialog is the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_one_button_btn_ok).performClick();
        // Lets the posted tap-target work run so that the overlay is in the decor view before it
        // is looked up.
        idle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tap target is added last to the decor view, so it is the final child.
        TapTargetView target = (TapTargetView) decor.getChildAt(decor.getChildCount() - 1);
        View button = activity.findViewById(R.id.ivEnableAll);
        // The touch point is the button's centre in the target view's own coordinates. For
        // example, a button at screen (100, 400) measuring 80×40, with the target at (0, 0), gives
        // a touch at (140, 420).
        int[] at = new int[2];
        int[] origin = new int[2];
        button.getLocationOnScreen(at);
        target.getLocationOnScreen(origin);
        target.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                at[0] - origin[0] + button.getWidth() / 2f, at[1] - origin[1] + button.getHeight() / 2f, 0));
        // The click follows the down event, so it counts as a tap on the highlighted button rather
        // than a tap outside it.
        target.performClick();
        idle();
        assertTrue(prefs.isFlashAlert());
        assertFalse(prefs.isFirstInstall());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lr1).getVisibility());
    }

    @Test
    public void consentExitClosesAndPolicyOpensLink() {
        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvPolicy).performClick();
        // The policy link is opened as an intent whose data is the link_policy string.
        assertEquals(activity.getString(R.string.link_policy), nextStarted(activity).getDataString());
        dialog.findViewById(R.id.dlg_one_button_btn_exit).performClick();
        // Exit closes the screen but leaves first install set, so the consent dialog is asked
        // again next time.
        assertTrue(activity.isFinishing());
        assertTrue(prefs.isFirstInstall());
    }

    @Test
    public void enableAsksPermissionsThenGrantedOrDenied() {
        // With first install cleared, no consent dialog covers the screen, and no permissions are
        // granted in this test.
        prefs.setFirstInstall(false);
        MainActivity activity = start();
        activity.findViewById(R.id.ivEnableAll).performClick();
        // Without the permissions, the enable button requests exactly two of them instead of
        // enabling.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);

        // The result is delivered by hand. In {0, -1}, 0 is PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED, so one denial keeps alerts off and shows the deny toast.
        activity.onRequestPermissionsResult(10, asked, new int[]{0, -1});
        assertFalse(prefs.isFlashAlert());
        assertEquals(activity.getString(R.string.permission_deny), ShadowToast.getTextOfLatestToast());

        // A second click asks again; this time both results are granted, so alerts turn on, the
        // settings rows appear and the button reads btnDisable.
        activity.findViewById(R.id.ivEnableAll).performClick();
        activity.onRequestPermissionsResult(10, asked, new int[]{0, 0});
        assertTrue(prefs.isFlashAlert());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lr5).getVisibility());
        assertEquals(activity.getString(R.string.btnDisable), ((TextView) activity.findViewById(R.id.ivEnableAll)).getText());

        // With alerts already on, the same button turns them off without asking, and the rows hide
        // again.
        activity.findViewById(R.id.ivEnableAll).performClick();
        assertFalse(prefs.isFlashAlert());
        assertEquals(View.GONE, activity.findViewById(R.id.lr5).getVisibility());
    }

    @Test
    public void switchRowsStoreWhatServicesRead() {
        MainActivity activity = startWithAlertsOn();
        // One click on each row stores the value asserted below.
        activity.findViewById(R.id.rlCallOnOff).performClick();
        activity.findViewById(R.id.rlSilentMode).performClick();
        activity.findViewById(R.id.rlScreenOn).performClick();
        assertFalse(prefs.isCall());
        assertFalse(prefs.isSilent());
        assertTrue(prefs.isDisableScreenOn());

        // Without notification access the SMS switch opens the system settings, then the guide above them.
        activity.findViewById(R.id.rlSMSOnOff).performClick();
        assertEquals(GuideActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted(activity).getAction());
        // The switch stays off until access exists.
        assertFalse(prefs.isSms());

        // Lists NotificationService among the running services; with that, the same click turns
        // SMS alerts on.
        TestSupport.setServiceRunning(com.valsalix.flashalerts.services.NotificationService.class);
        activity.findViewById(R.id.rlSMSOnOff).performClick();
        assertTrue(prefs.isSms());
    }

    @Test
    public void dndStartTimeIsStoredAsHhmm() {
        MainActivity activity = startWithAlertsOn();
        activity.findViewById(R.id.rlDNDSetting).performClick();
        activity.findViewById(R.id.rl_DND_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's time is stored as hour × 100 + minute: 22 × 100 + 5 = 2205. The row shows
        // it with a zero-padded minute, 22:05.
        picker.updateTime(22, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(prefs.isDnd());
        assertEquals(2205, prefs.getDndStart());
        assertEquals("22:05", ((TextView) activity.findViewById(R.id.tv_DND_start_time)).getText().toString());
    }

    @Test
    public void seekBarsStoreFiftyMsStepsAndTimes() {
        MainActivity activity = startWithAlertsOn();
        ((SeekBar) activity.findViewById(R.id.sbOnLength)).setProgress(5);
        ((SeekBar) activity.findViewById(R.id.sbTime)).setProgress(0);
        assertEquals(300, prefs.getSmsOn());
        assertEquals(1, prefs.getTimes());
    }

    @Test
    public void batteryDialogStoresLevel() {
        MainActivity activity = startWithAlertsOn();
        activity.findViewById(R.id.rlBattery).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.sbBattery)).setProgress(30);
        dialog.findViewById(R.id.btnBatteryOk).performClick();
        assertEquals(30, prefs.getBattery());
        assertEquals("30%", ((TextView) activity.findViewById(R.id.tvBatteryPercent)).getText().toString());
    }

    @Test
    public void flashModeChosenWithFrontFlashElseNotice() {
        // With only a back camera, the flash-mode row shows a notice dialog instead of a choice.
        TestSupport.addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        MainActivity activity = startWithAlertsOn();
        activity.findViewById(R.id.rlManagerFlash).performClick();
        assertEquals(activity.getString(R.string.front_flash_detected),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Once a front camera with a flash exists, the row opens a list, and item 1 stores mode 1
        // and shows frontflash.
        TestSupport.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        activity.findViewById(R.id.rlManagerFlash).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(1, prefs.getManagerFlash());
        assertEquals(activity.getString(R.string.frontflash), ((TextView) activity.findViewById(R.id.tvManagerFlash)).getText().toString());
    }

    @Test
    public void languageIsStoredAndScreenReopened() {
        MainActivity activity = startWithAlertsOn();
        activity.findViewById(R.id.rlLanguage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(2, prefs.getLanguageIndex());
        assertTrue(activity.isFinishing());
        // The activity finishes itself and starts a new one. Building that intent shows the chosen
        // language applied on create, both on the button and on the language row.
        Intent reopened = nextStarted(activity);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, reopened).setup().get();
        assertEquals("Tắt", ((TextView) again.findViewById(R.id.ivEnableAll)).getText().toString());
        assertEquals("Tiếng Việt", ((TextView) again.findViewById(R.id.tvLanguageValue)).getText().toString());
    }

    @Test
    public void drawerItemsSendTheirIntents() {
        MainActivity activity = startWithAlertsOn();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Expected actions are in the same order as items: policy and rating open views, send
        // starts a SENDTO, and share is wrapped in a chooser.
        String[] expected = {Intent.ACTION_VIEW, Intent.ACTION_VIEW, Intent.ACTION_SENDTO, Intent.ACTION_CHOOSER};
        int[] items = {R.id.nav_policy, R.id.nav_rating, R.id.nav_send, R.id.nav_share};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(expected[i], nextStarted(activity).getAction());
        }
    }

    @Test
    public void backThenConfirmFinishesMainAndCancelDoesNot() {
        MainActivity activity = startWithAlertsOn();
        // Back does not finish MainActivity; it starts ExitActivity to ask first.
        activity.onBackPressed();
        Intent exit = nextStarted(activity);
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        // The same exit intent is used twice, so cancel and confirm are each checked against the
        // same still-open MainActivity.
        ExitActivity cancel = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        cancel.findViewById(R.id.tvCancel).performClick();
        assertTrue(cancel.isFinishing());
        // Cancel closes only the exit screen.
        assertFalse(activity.isFinishing());

        ExitActivity confirm = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        confirm.findViewById(R.id.tvConfirm).performClick();
        // Confirm in ExitActivity also finishes the MainActivity that started it.
        assertTrue(activity.isFinishing());
    }
}
