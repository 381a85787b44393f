/*
 * Tests FlashTask's stop, count and camera rules against a back camera, "0", and a front camera,
 * "1". Also tests the test-flash buttons of MainActivity. Tasks run on plain threads, and the
 * torch state is polled with TestSupport.waitFor because the loop waits in pause between steps. An
 * on length of 1000 ms keeps the torch lit long enough to observe; stop() wakes the pause early,
 * so the tests are not slowed.
 */
package com.valsalix.flashalerts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraCharacteristics;

import com.valsalix.flashalerts.ui.activities.MainActivity;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import flash.FlashTask;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 9's test flash, and the rules of FlashTask that every alert rests on. */
@RunWith(RobolectricTestRunner.class)
public class FlashTaskTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        TestSupport.addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
    }

    @Test
    public void testFlashRunsUntilTestOff() throws Exception {
        AppDataPrefs.getInstance(TestSupport.context()).setFirstInstall(false);
        // Preferences are written straight into data_app before setup, so MainActivity reads them
        // when it is built.
        TestSupport.context().getSharedPreferences("data_app", 0).edit().putBoolean("flash_alert", true).putInt("sms_on", 300).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.tvTestOn).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.torch("0")));
        // Only the back camera lights; the front one stays off.
        assertFalse(TestSupport.torch("1"));
        FlashTask task = FlashTask.getInstance(activity);
        activity.findViewById(R.id.tvTestOff).performClick();
        // isRunning is already false right after the off click, because stop() sets stopped; the
        // torch itself goes off a moment later.
        assertFalse(task.isRunning());
        assertTrue(TestSupport.waitFor(() -> !TestSupport.torch("0")));

        // A test flash still running when the screen is destroyed ends with it.
        activity.findViewById(R.id.tvTestOn).performClick();
        FlashTask again = FlashTask.getInstance(activity);
        assertTrue(TestSupport.waitFor(again::isRunning));
        // Destroying the screen must stop the test flash that is still running.
        controller.pause().stop().destroy();
        assertTrue(TestSupport.waitFor(() -> !again.isRunning()));
    }

    @Test
    public void timesEndsTheTask() throws Exception {
        // 5 ms on and 5 ms off, 3 times, ends on its own after about 30 ms; the 2000 ms join only
        // bounds the wait.
        FlashTask task = FlashTask.create(TestSupport.context(), 5, 5, 3, false);
        Thread thread = new Thread(task);
        thread.start();
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertFalse(TestSupport.torch("0"));
    }

    @Test
    public void modePicksTheCameras() throws Exception {
        // Mode 1 must pick the front camera only.
        AppDataPrefs.getInstance(TestSupport.context()).setManagerFlash(1);
        new Thread(FlashTask.create(TestSupport.context(), 1000, 10, 0, false)).start();
        assertTrue(TestSupport.waitFor(() -> TestSupport.torch("1")));
        assertFalse(TestSupport.torch("0"));
        FlashTask.getInstance(TestSupport.context()).stop();
        assertTrue(TestSupport.waitFor(() -> !TestSupport.torch("1")));

        AppDataPrefs.getInstance(TestSupport.context()).setManagerFlash(0);
        new Thread(FlashTask.create(TestSupport.context(), 1000, 10, 0, true)).start();
        // Mode 0 must light both cameras at once.
        assertTrue(TestSupport.waitFor(() -> TestSupport.torch("0") && TestSupport.torch("1")));
        FlashTask.getInstance(TestSupport.context()).stop();
    }

    @Test
    public void getInstanceBeforeCreateIsIdleAndStopsTheCreatedOne() throws Exception {
        FlashTask idle = FlashTask.getInstance(TestSupport.context());
        // The idle instance is already stopped, so stop() changes nothing and isRunning() reports
        // false.
        idle.stop();
        assertFalse(idle.isRunning());
        FlashTask task = FlashTask.create(TestSupport.context(), 1000, 10, 0, false);
        // create() replaced the shared instance, so a stop through getInstance reaches the task
        // that is running.
        assertSame(task, FlashTask.getInstance(TestSupport.context()));
        Thread thread = new Thread(task);
        thread.start();
        assertTrue(TestSupport.waitFor(task::isRunning));
        FlashTask.getInstance(TestSupport.context()).stop();
        thread.join(2000);
        assertFalse(task.isRunning());
        assertFalse(TestSupport.torch("0"));
    }
}
