/*
 * Static helpers on the Robolectric application. They reset singleton fields by reflection, add
 * fake cameras, grant notification-listener access, list running services, mark Wi-Fi and poll for
 * torch state. Tests call resetSingletons in setUp before any getInstance, so no instance built
 * for an earlier test's application is reused.
 */
package com.valsalix.flashalerts;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.valsalix.flashalerts.services.NotificationService;
import com.valsalix.flashalerts.ultis.AdPreferences;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import ads.AdManager;
import flash.FlashTask;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Shared set-up: static state outlives one test's application, so each test clears it. */
public final class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void resetSingletons() throws Exception {
        // Each class must declare a static field named instance; a missing one throws
        // NoSuchFieldException, which fails the test. A null field makes the next getInstance
        // build from the current application.
        for (Class<?> type : new Class<?>[]{AppDataPrefs.class, AdPreferences.class, AdManager.class, FlashTask.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clears the service's static app list so that a list loaded in one test is not seen by
        // the next.
        NotificationService.notificationItems = null;
        // NotificationManagerCompat keeps the last listener list while the setting is unset.
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners", "");
    }

    /**
     * Each camera reports the given facing and an available flash. Ids are strings such as "0" and
     * "1", which torch() then queries.
     */
    public static void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(camera()).addCamera(id, characteristics);
    }

    /** A torch that was never switched has no state in the shadow: it is off. */
    public static boolean torch(String id) {
        try {
            // The shadow keeps no entry for a camera whose torch was never switched, so unboxing
            // its state throws; that case is read as off.
            return shadowOf(camera()).getTorchMode(id);
        } catch (NullPointerException neverSwitched) {
            return false;
        }
    }

    private static CameraManager camera() {
        return context().getSystemService(CameraManager.class);
    }

    public static void grantNotificationAccess() {
        // Writes this app's listener component into the secure setting, the list of listeners
        // given notification access.
        Settings.Secure.putString(context().getContentResolver(), "enabled_notification_listeners",
                listener().flattenToString());
    }

    /** enableListener leaves NotificationService's component explicitly enabled; the default state is cleared first. */
    public static void clearListenerState() {
        context().getPackageManager().setComponentEnabledSetting(listener(), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }

    public static boolean listenerEnabled() {
        return context().getPackageManager().getComponentEnabledSetting(listener()) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    private static ComponentName listener() {
        return new ComponentName(context(), NotificationService.class);
    }

    public static void setServiceRunning(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context(), service);
        // Replaces the whole running-service list with this one entry.
        shadowOf(context().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    public static void setWifi() {
        ConnectivityManager cm = context().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Gives the active network Wi-Fi transport capabilities.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /** Waits up to two seconds for a flash thread to reach a state. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 checks, 10 ms apart, for about two seconds. The final check after the loop
        // counts a condition met during the last sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }
}
