/*
 * Robolectric tests for the call flash, the boot receiver and the ad shown before the app list
 * opens. Each test resets the singletons and adds one back-facing camera, "0", so a flash can be
 * seen through TestSupport.torch. Whether a flash started is read off FlashTask: create() replaces
 * the shared instance, so getInstance returning a different object means a new task. Broadcasts
 * and call-state changes are followed by idling the main looper, so receivers and listeners run
 * before the asserts.
 */
package com.valsalix.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valsalix.flashalerts.listener.CallEvent;
import com.valsalix.flashalerts.listener.CallService;
import com.valsalix.flashalerts.services.NotificationService;
import com.valsalix.flashalerts.ui.activities.MainActivity;
import com.valsalix.flashalerts.ui.activities.ManagerAppsActivity;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import flash.FlashTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/** Jobs 4, 15 and the interstitial of job 17: calls, boot, and the ad before the app list. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private AppDataPrefs prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        prefs = AppDataPrefs.getInstance(TestSupport.context());
    }

    private void phoneState(String state) {
        TestSupport.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling runs every receiver the broadcast reaches before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts CallService as CallEvent does, rings, and tells whether a flash began. */
    private boolean ringFlashes() {
        // Each call builds a fresh CallService, whose listener reacts to the ringing state set
        // next.
        Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        FlashTask before = FlashTask.getInstance(TestSupport.context());
        shadowOf(TestSupport.context().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        FlashTask after = FlashTask.getInstance(TestSupport.context());
        after.stop();
        // The new task is stopped before returning so its flash does not run into the next check.
        // The answer compares identities, not the torch.
        return after != before;
    }

    @Test
    public void ringingCallFlashesUntilAnswered() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // The phone-state broadcast alone must start CallService.
        assertEquals(CallService.class.getName(), shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ServiceController<CallService> service = Robolectric.buildService(CallService.class).create().startCommand(0, 1);
        TelephonyManager telephony = TestSupport.context().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        // waitFor polls because the flash runs on its own thread.
        assertTrue(TestSupport.waitFor(() -> TestSupport.torch("0")));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        // Answering stops the task at once; the torch goes off shortly after, when run() reaches
        // its finally block.
        assertTrue(!FlashTask.getInstance(TestSupport.context()).isRunning());
        assertTrue(TestSupport.waitFor(() -> !TestSupport.torch("0")));

        // Once the call ends the service is stopped, and its listener goes with it.
        service.destroy();
        FlashTask idle = FlashTask.getInstance(TestSupport.context());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(Looper.getMainLooper()).idle();
        // With the service destroyed, nothing creates a task, so the shared instance stays the
        // same object.
        assertSame(idle, FlashTask.getInstance(TestSupport.context()));
    }

    /** Counts the manifest's CallEvent too. */
    private int callEventReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += wrapper.getBroadcastReceiver() instanceof CallEvent ? 1 : 0;
        }
        return count;
    }

    @Test
    public void recreatedMainLeavesOneCallReceiver() {
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        // Two receivers means the manifest's plus one registered at runtime, so recreating
        // MainActivity did not add a second runtime one.
        assertEquals(2, callEventReceivers());
    }

    @Test
    public void noFlashAtBatteryThresholdWithCallOffOrInDnd() {
        TestSupport.context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Battery at 15 of 100 and a DND window with both ends at 0 give the baseline in which the
        // ring flashes.
        prefs.setDndStart(0);
        prefs.setDndStop(0);
        assertTrue(ringFlashes());
        // A threshold equal to the level, 15, blocks the flash, since the rule is at or below.
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putInt("battery", 15).commit();
        assertTrue(!ringFlashes());
        // Setting the threshold back to 0 leaves the call switch as the only reason for no flash.
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putInt("battery", 0).putBoolean("call", false).commit();
        assertTrue(!ringFlashes());
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putBoolean("call", true).commit();
        // The call switch is back on, but DND is on with its window from 0 to 2400, so DND alone
        // must block the flash.
        prefs.setDnd(true);
        prefs.setDndStop(2400);
        assertTrue(!ringFlashes());
    }

    @Test
    public void bootPostsStatusAndRegistersCallEventAgain() {
        TestSupport.grantNotificationAccess();
        TestSupport.clearListenerState();
        // With access granted and listener state cleared, a boot must post status notification
        // 100, register CallEvent again and re-enable the listener.
        TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = TestSupport.context().getSystemService(NotificationManager.class);
        Notification status = shadowOf(manager).getNotification(100);
        assertEquals("Flash Alerts is Enabled", status.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, callEventReceivers());
        assertTrue(TestSupport.listenerEnabled());

        // Turning flash_alert off changes the title of the same notification 100 at the next boot.
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putBoolean("flash_alert", false).commit();
        TestSupport.context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Flash Alerts is Disabled", shadowOf(manager).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void firstAppListOpeningShowsInterstitialThenOpensList() {
        TestSupport.setWifi();
        TestSupport.setServiceRunning(NotificationService.class);
        prefs.setFirstInstall(false);
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putBoolean("flash_alert", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one ad view is in lrAds, since loadInto clears the container first.
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.lrAds)).getChildCount());

        activity.findViewById(R.id.rlAppSetting).performClick();
        // The click saves the notification setting before anything opens.
        assertTrue(prefs.isNotification());
        // Nothing starts during the click itself; ManagerAppsActivity appears only after the
        // looper runs, once the interstitial is done.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ManagerAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
