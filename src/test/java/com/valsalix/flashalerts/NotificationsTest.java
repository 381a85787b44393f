/*
 * Feeds StatusBarNotifications straight into a created NotificationService and checks whether each
 * one started a flash, judged by the FlashTask singleton being replaced. It also covers the
 * app-picker screen and the repeating alarm that turns the listener on. setUp resets the
 * singletons and adds one back camera with a flash. It turns SMS alerts on, names SMS as the
 * default SMS package and stores CHAT as the only chosen app in the "apps_list2" JSON, all before
 * the service is created. Each test then changes one condition, such as ringer mode, the
 * do-not-disturb window, battery level or screen state, and checks that the flash follows it.
 */
package com.valsalix.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;
import android.widget.TextView;

import com.valsalix.flashalerts.services.NotificationService;
import com.valsalix.flashalerts.ui.activities.ManagerAppsActivity;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import java.util.Calendar;

import flash.FlashTask;
import model.NotificationItem;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;

/** Jobs 5, 6, 7 and 16: the notification listener, the chosen apps, and the keep-alive alarm. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * Package names posted as notification sources; no apps are installed for them unless
     * install() adds them.
     */
    private static final String SMS = "com.example.sms";
    private static final String CHAT = "com.example.chat";
    private AppDataPrefs prefs;
    private NotificationService service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        prefs = AppDataPrefs.getInstance(TestSupport.context());
        prefs.setSms(true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(SMS);
        TestSupport.context().getSharedPreferences("data_app", 0).edit()
                .putString("apps_list2", "[{\"packageName\":\"" + CHAT + "\"}]").commit();
        // The service is created and bound directly, not through the system, so its callbacks can
        // be called by hand.
        service = Robolectric.buildService(NotificationService.class).create().get();
        service.onBind(new Intent());
    }

    /** Posts a notification from pkg and tells whether it started a new flash. */
    private boolean flashesFor(String pkg) {
        // A flash that starts replaces the FlashTask instance. Comparing identities before and
        // after the post tells whether one began; an unchanged instance means it did not.
        FlashTask before = FlashTask.getInstance(service);
        // Arguments in order: package, op package, id 1, no tag, uid 0, pid 0, an empty
        // Notification, the current user, no group key, post time 0.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0,
                new Notification(), UserHandle.getUserHandleForUid(Process.myUid()), null, 0));
        FlashTask after = FlashTask.getInstance(service);
        // Stopping after each post keeps one test's flash from running into the next check.
        after.stop();
        return after != before;
    }

    private void ringer(int mode) {
        service.getSystemService(AudioManager.class).setRingerMode(mode);
    }

    @Test
    public void smsFromDefaultAppFlashes() throws Exception {
        // This post goes through a real flash, so the torch is polled because the flash runs on
        // another thread.
        service.onNotificationPosted(new StatusBarNotification(SMS, SMS, 1, null, 0, 0,
                new Notification(), UserHandle.getUserHandleForUid(Process.myUid()), null, 0));
        assertTrue(TestSupport.waitFor(() -> TestSupport.torch("0")));
        FlashTask.getInstance(service).stop();
        // CHAT is a chosen app, but chosen-app alerts are off here, so it does not flash.
        assertFalse(flashesFor(CHAT));
    }

    @Test
    public void chosenAppFlashesAlsoWithoutDefaultSmsApp() {
        // With chosen-app alerts on, only listed packages flash. Clearing the default SMS package
        // does not stop CHAT.
        prefs.setNotification(true);
        assertTrue(flashesFor(CHAT));
        assertFalse(flashesFor("com.example.other"));
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        assertTrue(flashesFor(CHAT));
    }

    @Test
    public void eachRingerModeByItsOwnSwitch() {
        // Turns off the vibrate and "nomal" switches; the silent switch is left as set, so only
        // silent mode still flashes.
        TestSupport.context().getSharedPreferences("data_app", 0).edit()
                .putBoolean("vibrate", false).putBoolean("nomal", false).commit();
        ringer(AudioManager.RINGER_MODE_SILENT);
        assertTrue(flashesFor(SMS));
        ringer(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(flashesFor(SMS));
        ringer(AudioManager.RINGER_MODE_NORMAL);
        assertFalse(flashesFor(SMS));
    }

    @Test
    public void dndWindowBatteryAndScreenOn() {
        Calendar now = Calendar.getInstance();
        int hhmm = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        prefs.setDnd(true);
        // Every time but the next hour to two: most days this window crosses midnight.
        prefs.setDndStart((hhmm + 200) % 2400);
        prefs.setDndStop((hhmm + 100) % 2400);
        assertFalse(flashesFor(SMS));
        prefs.setDnd(false);
        assertTrue(flashesFor(SMS));

        // A sticky battery broadcast with level 20 of scale 100 reports 20%.
        service.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 20).putExtra(BatteryManager.EXTRA_SCALE, 100));
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putInt("battery", 20).commit();
        // A threshold of 20 blocks the flash at 20%, while 19 lets it through, so flashing needs
        // the level to be above the stored value.
        assertFalse(flashesFor(SMS));
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putInt("battery", 19).commit();
        assertTrue(flashesFor(SMS));

        prefs.setDisableScreenOn(true);
        // With screen-on alerts disabled, an interactive screen blocks the flash; once the screen
        // is not interactive, the flash returns.
        assertFalse(flashesFor(SMS));
        shadowOf(service.getSystemService(android.os.PowerManager.class)).setIsInteractive(false);
        assertTrue(flashesFor(SMS));
    }

    /**
     * Registers the package and a launcher activity with the given label, which is what a
     * launcher-intent query returns.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(TestSupport.context().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = pkg;
        resolve.activityInfo.name = pkg + ".Main";
        resolve.nonLocalizedLabel = label;
        shadowOf(TestSupport.context().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }

    @Test
    public void choosingAnAppSavesItAndReachesTheService() {
        install("com.example.alpha", "alpha");
        install(CHAT, "Zed chat");
        install(SMS, "Messages");
        install("com.example.beta", "Beta");
        TestSupport.context().getSharedPreferences("data_app", 0).edit()
                .putString("apps_list2", "[{\"packageName\":\"" + CHAT + "\"},{\"packageName\":\"com.example.gone\"}]").commit();
        // Runs AsyncTask background work inline. The idle below then runs the posted result, so
        // the list is filled before it is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ManagerAppsActivity activity = Robolectric.buildActivity(ManagerAppsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.findViewById(R.id.manage_app_listview);
        // Five packages are installed counting this app, but the default SMS app is not listed,
        // leaving four.
        assertEquals(4, list.getCount());
        String[] labels = new String[4];
        for (int i = 0; i < 4; i++) {
            labels[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvAppName)).getText().toString();
        }
        // Chosen apps come first, then the rest in alphabetical order ignoring case: alpha, Beta,
        // Flash Alerts.
        assertEquals("Zed chat,alpha,Beta,Flash Alerts", String.join(",", labels));
        // com.example.gone is not installed, so it is dropped from the stored list when the screen
        // loads.
        assertEquals("[" + CHAT + "]", packages());

        // Position 2 is Beta. Choosing it stores it, adds it to the service's static list and
        // raises the count to 2.
        list.performItemClick(null, 2, 2);
        assertEquals("[" + CHAT + ", com.example.beta]", packages());
        assertTrue(NotificationService.notificationItems.contains(new NotificationItem("com.example.beta")));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tvCount)).getText().toString());

        // Position 0 is still Zed chat, the first chosen app; clicking it removes it from both
        // lists.
        list.performItemClick(null, 0, 0);
        assertFalse(NotificationService.notificationItems.contains(new NotificationItem(CHAT)));
        assertEquals("[com.example.beta]", packages());
    }

    private String packages() {
        // Joins stored package names with ", " inside brackets, in stored order.
        StringBuilder out = new StringBuilder();
        for (NotificationItem item : prefs.getAppsList()) {
            out.append(out.length() == 0 ? "" : ", ").append(item.getPackageName());
        }
        return "[" + out + "]";
    }

    @Test
    public void repeatingAlarmStartsListenerOnlyWithAccess() {
        // Chosen-app alerts off and flash_alert on set the state in which the alarm is fired.
        prefs.setNotification(false);
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putBoolean("flash_alert", true).commit();
        AlarmManager alarms = TestSupport.context().getSystemService(AlarmManager.class);
        // Returns the listener component to its default state, so any enabled state seen
        // afterwards comes from the alarm.
        TestSupport.clearListenerState();
        // Fires whatever alarm is next in AlarmManager's queue. Idling then runs the work it
        // posts.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // Without notification access, the alarm leaves the listener component as it was.
        assertFalse(TestSupport.listenerEnabled());

        TestSupport.grantNotificationAccess();
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.listenerEnabled());
    }
}
