/*
 * Checks that the launch activity routes by the stored IS_AGREED_POLICY flag, and that the privacy
 * screen's agree and disagree buttons store or skip consent. UMConfigure records each preInit and
 * init call in static fields, and the tests read those fields to see whether analytics started and
 * on which thread. The launch helper builds BootActivity, requires it to finish, and returns the
 * class name of the screen it started. awaitInit polls because init is expected to happen off the
 * main thread.
 */
package net.rennorel.photoediting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import net.rennorel.photoediting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.Prefs;

/** Launch routing by stored consent, and the privacy screen's two answers. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndConsentTest {

    /**
     * Runs before each test because the UMConfigure fields are static and outlive a single test,
     * so an init from an earlier test would upset the zero and one counts asserted below.
     */
    @Before
    public void resetAnalytics() {
        UMConfigure.initCount = 0;
        UMConfigure.initThread = null;
    }

    private static void awaitInit() throws InterruptedException {
        // Polls at most 200 times with 10 ms sleeps, about two seconds, and returns as soon as
        // init has run. It never fails on its own, so the count assertion that follows reports a
        // timeout.
        for (int i = 0; i < 200 && UMConfigure.initCount == 0; i++) {
            Thread.sleep(10);
        }
    }

    private static String launch() {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // The boot screen must be finishing once it has started the next screen.
        assertTrue(boot.isFinishing());
        return shadowOf(boot).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchOpensPrivacyScreenWithAnalyticsOnlyPreInitialised() throws Exception {
        // preInit must already have run with this key before the test body starts, and launching
        // the first screen alone must not call init.
        assertEquals("YOUR_UMENG_APP_KEY", UMConfigure.preInitAppKey);
        assertEquals(PrivacyActivity.class.getName(), launch());
        // The sleep gives a background init, if one had been started, time to raise the count
        // before zero is checked.
        Thread.sleep(100);
        assertEquals(0, UMConfigure.initCount);
    }

    @Test
    public void launchAfterConsentOpensHomeAndInitsAnalyticsInBackground() throws Exception {
        Prefs.INSTANCE.putBoolean(RuntimeEnvironment.getApplication(), "IS_AGREED_POLICY", true);
        assertEquals(MainActivity.class.getName(), launch());
        awaitInit();
        assertEquals(1, UMConfigure.initCount);
        assertEquals("HAUWEI", UMConfigure.initChannel);
        // Thread names are compared because UMConfigure stores only the caller's thread name. The
        // init must not have run on the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread().getName(), UMConfigure.initThread);
    }

    @Test
    public void agreeStoresConsentInitsAnalyticsAndOpensHome() throws Exception {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        activity.findViewById(R.id.btn_agree).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(Prefs.INSTANCE.getBoolean(activity, "IS_AGREED_POLICY", false));
        awaitInit();
        assertEquals(1, UMConfigure.initCount);
        // A fresh launch after agreeing goes straight to the home screen, so the flag was
        // persisted.
        assertEquals(MainActivity.class.getName(), launch());
    }

    @Test
    public void disagreeOnlyCloses() throws Exception {
        PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        activity.findViewById(R.id.btn_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Prefs.INSTANCE.getBoolean(activity, "IS_AGREED_POLICY", false));
        Thread.sleep(100);
        assertEquals(0, UMConfigure.initCount);
        // With no consent stored, the next launch still shows the privacy screen.
        assertEquals(PrivacyActivity.class.getName(), launch());
    }
}
