/*
 * Checks that tapping links on the privacy and sticker screens starts WebActivity with page type,
 * title and url extras. It also checks that WebActivity loads the url, shows the title, mirrors
 * load progress in its bar and finishes on the home item. tapLink finds the first URLSpan in a
 * TextView and converts the middle of that span into view coordinates through the text layout. It
 * then hands a single ACTION_UP to the view's movement method, and native graphics mode gives the
 * TextView a real layout to measure.
 */
package net.rennorel.photoediting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.rennorel.photoediting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** Links in texts open WebActivity, which shows the page with its title and progress. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAndLinksTest {

    /** Lifts a finger over the middle of the first link in the view, as a tap ends. */
    private static Intent tapLink(Activity activity, int viewId) {
        TextView view = activity.findViewById(viewId);
        Spannable text = (Spannable) view.getText();
        // Only the first URLSpan is used. A view without links makes this index throw.
        URLSpan span = text.getSpans(0, text.length(), URLSpan.class)[0];
        // Aims at the middle of the span: a span from 10 to 20 gives offset 15, away from both
        // edges.
        int offset = (text.getSpanStart(span) + text.getSpanEnd(span)) / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Layout coordinates exclude padding, so the total padding is added to get view
        // coordinates. y is the middle of the line that holds the offset.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
        // The movement method must report that it handled the touch, or no link was hit.
        assertTrue(view.getMovementMethod().onTouchEvent(view, text, up));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void linksOpenRemoteOrLocalPages() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Intent local = tapLink(privacy, R.id.tv_privacy_desc);
        // The privacy text's link opens a local asset page, while the link in tv_umeng_desc opens
        // a remote https page.
        assertEquals("URL_LOCAL", local.getStringExtra("WEB_PAGE_TYPE"));
        assertEquals("用户隐私政策", local.getStringExtra("WEB_PAGE_TITLE"));
        assertEquals("file:///android_asset/privacy_zh.html", local.getStringExtra("WEB_PAGE_URL"));
        Intent umeng = tapLink(privacy, R.id.tv_umeng_desc);
        assertEquals("URL_REMOTE", umeng.getStringExtra("WEB_PAGE_TYPE"));
        assertEquals("友盟隐私政策", umeng.getStringExtra("WEB_PAGE_TITLE"));
        assertTrue(umeng.getStringExtra("WEB_PAGE_URL").startsWith("https://"));
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class).setup().get();
        // The link in the sticker screen's D0 view carries the title flaticon.
        assertEquals("flaticon", tapLink(stickers, R.id.D0).getStringExtra("WEB_PAGE_TITLE"));
    }

    @Test
    public void webPageShowsTitleUrlAndProgressAndUpCloses() throws Exception {
        // Builds by hand an intent with the same three extras that tapLink returns.
        Intent intent = new Intent(Robolectric.setupActivity(Activity.class), WebActivity.class)
                .putExtra("WEB_PAGE_URL", "file:///android_asset/privacy_zh.html")
                .putExtra("WEB_PAGE_TITLE", "用户隐私政策")
                .putExtra("WEB_PAGE_TYPE", "URL_LOCAL");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("用户隐私政策", activity.getTitle().toString());
        WebView web = activity.findViewById(R.id.wv_web_container);
        // The WebView shadow records the last loaded url without rendering it, and opening the
        // asset confirms the page is packaged.
        assertEquals("file:///android_asset/privacy_zh.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(activity.getAssets().open("privacy_zh.html"));
        // Progress is fed straight into the chrome client the activity installed, and the bar must
        // then read 60.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, ((ProgressBar) activity.findViewById(R.id.pb_progress)).getProgress());
        // Selecting the home item must finish the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
