/*
 * Builds the About, Feedback and NewFeature activities under Robolectric. The first test clicks
 * each About row and checks the intent it starts: the privacy row opens WebActivity with a local
 * asset page, and the beian row passes a remote https page. The share row wraps an ACTION_SEND
 * carrying the app name in a chooser. The second test checks that Feedback shows a QR image and
 * that the Up item finishes each of the three screens.
 */
package net.rennorel.photoediting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import net.rennorel.photoediting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** About's version and rows, the feedback and new-features screens, and Up on each. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Robolectric queues started intents, so each click is read back as the next one; the result
     * is null if the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionAndEachRowOpensItsPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        Intent privacy = click(about, R.id.ll_privacy);
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("URL_LOCAL", privacy.getStringExtra("WEB_PAGE_TYPE"));
        // Both web rows are told apart only by their WEB_PAGE_TYPE and WEB_PAGE_URL extras.
        assertEquals("file:///android_asset/privacy_zh.html", privacy.getStringExtra("WEB_PAGE_URL"));
        assertEquals(FeedbackActivity.class.getName(), click(about, R.id.ll_feedback).getComponent().getClassName());
        assertEquals(NewFeatureActivity.class.getName(), click(about, R.id.ll_new_function).getComponent().getClassName());
        Intent chooser = click(about, R.id.ll_app_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(about.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));
        Intent beian = click(about, R.id.ll_beian);
        assertEquals("URL_REMOTE", beian.getStringExtra("WEB_PAGE_TYPE"));
        assertTrue(beian.getStringExtra("WEB_PAGE_URL").startsWith("https://"));
    }

    @Test
    public void feedbackShowsQrCodeAndUpClosesEachScreen() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertNotNull(((ImageView) feedback.findViewById(R.id.iv_qr_code)).getDrawable());
        for (Activity activity : new Activity[]{feedback,
                Robolectric.buildActivity(AboutActivity.class).setup().get(),
                Robolectric.buildActivity(NewFeatureActivity.class).setup().get()}) {
            // android.R.id.home is the Up item; each activity must report it as handled and start
            // finishing.
            assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            assertTrue(activity.isFinishing());
        }
    }
}
