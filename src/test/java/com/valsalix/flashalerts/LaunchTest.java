/*
 * Robolectric tests of the launch path. SplashActivity hands over to MainActivity either when its
 * wait runs out or after an app-open ad, held in App.appOpenManager, is dismissed. The first
 * launch waits out the splash, and the ad loaded meanwhile is shown by the next splash. Each test
 * resets the singletons and sets Wi-Fi. The default locale is saved when the test object is
 * created and restored afterwards, because one test changes it.
 */
package com.valsalix.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valsalix.flashalerts.ui.activities.MainActivity;
import com.valsalix.flashalerts.ui.activities.SplashActivity;
import com.valsalix.flashalerts.ultis.AppDataPrefs;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1 and the app-open ad of job 17: the launcher starts SplashActivity, which hands over to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Captured when JUnit builds the test instance, before the test body can change it.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        TestSupport.setWifi();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    private Intent launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 600 ms is enough when an ad is ready, as the second splash in the first test shows.
        // Otherwise another 3500 ms, 4100 in all, lets the splash's wait run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Null if nothing has started after 4100 ms.
        return next;
    }

    @Test
    public void launcherShowsMainAfterTimeoutThenAppOpenAd() {
        TestSupport.grantNotificationAccess();
        TestSupport.clearListenerState();
        Intent first = launch();
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        // The listener was not running and access is granted, so it was enabled.
        assertTrue(TestSupport.listenerEnabled());

        // The app-open ad loaded during the first start is shown now; MainActivity follows its dismissal.
        App app = (App) TestSupport.context();
        // The first start loaded an app-open ad, so the next splash shows it, and MainActivity
        // starts when the ad is dismissed.
        assertTrue(app.appOpenManager.isAdAvailable());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes itself after handing over.
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, first).setup().get();
        // Prints the main screen's rows to standard output for inspection; nothing is asserted on
        // them.
        printRows(main.findViewById(R.id.drawer_layout), "");
    }

    @Test
    public void appOpenAdFollowsTheScreenInFrontAndDropsAnAdThatFailsToShow() {
        App app = (App) TestSupport.context();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Destroying the splash leaves MainActivity in front, and the loaded ad is kept.
        splash.pause().stop().destroy();
        assertTrue(app.appOpenManager.isAdAvailable());

        // The screen in front is leaving, so the ad fails to show there and is dropped; the next try loads anew.
        main.finish();
        // A finishing activity cannot show the ad, so showing fails and the ad is dropped. The
        // second call has nothing to show and starts a new load, which completes when the looper
        // idles.
        app.appOpenManager.showAdIfAvailable(main, () -> { });
        assertFalse(app.appOpenManager.isAdAvailable());
        app.appOpenManager.showAdIfAvailable(main, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.appOpenManager.isAdAvailable());
    }

    @Test
    public void firstRunSavesDeviceLanguage() {
        // On the first run, a "pt" default locale must be saved as language index 1, and the
        // first-run flag cleared.
        Locale.setDefault(new Locale("pt"));
        launch();
        assertEquals(1, AppDataPrefs.getInstance(TestSupport.context()).getLanguageIndex());
        assertFalse(AppDataPrefs.getInstance(TestSupport.context()).isFirstRunApp());
    }

    /** Prints each row of MainActivity: its texts and a switch's state; rows of a hidden section are marked. */
    static void printRows(View view, String mark) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        // A view that is not VISIBLE marks its own row and every row below it as hidden. A visible
        // view passes on the mark it received, so the mark sticks once any ancestor is hidden.
        String childMark = view.getVisibility() == View.VISIBLE ? mark : "(hidden) ";
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // CompoundButton is a TextView subclass, so it must be tested first or switches would
            // print as plain text.
            if (child instanceof CompoundButton) {
                row.append(" [").append(((CompoundButton) child).isChecked() ? "on" : "off").append(']');
            } else if (child instanceof TextView) {
                row.append(' ').append(((TextView) child).getText());
            }
        }
        // Only groups with a text or a switch among their direct children print a line.
        if (row.length() > 0) {
            System.out.println(childMark + row.toString().trim());
        }
        // Children are visited after their parent's row, depth first.
        for (int i = 0; i < group.getChildCount(); i++) {
            printRows(group.getChildAt(i), childMark);
        }
    }
}
