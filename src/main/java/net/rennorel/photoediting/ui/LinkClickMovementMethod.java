/*
 * Handles taps on links inside a TextView by finding the span under the finger. For a URL span it
 * opens the link in WebActivity, with extras telling that activity whether the page is remote or
 * local and which title to show. One shared instance is created on the first call to
 * Companion.getSharedInstance and reused after that.
 */
package net.rennorel.photoediting.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import util.AppLogger;

public final class LinkClickMovementMethod extends LinkMovementMethod {
    private static LinkClickMovementMethod instance;
    public static final Companion2 Companion = new Companion2();

    public static final class Companion2 {
        public final MovementMethod getSharedInstance() {
            if (LinkClickMovementMethod.instance == null) {
                LinkClickMovementMethod.instance = new LinkClickMovementMethod();
            }
            return LinkClickMovementMethod.instance;
        }

        private Companion2() {
        }
    }

    private final void openUrl(Context context, String url) {
        AppLogger.INSTANCE.log("openUrlInner, url = " + url);
        // With a null context or an empty URL, the tap does nothing beyond the log line.
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("WEB_PAGE_URL", url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                intent.putExtra("WEB_PAGE_TYPE", "URL_REMOTE");
                // A remote page gets a title only when its URL contains one of these two words;
                // otherwise no title extra is added.
                if (url.contains("flaticon")) {
                    intent.putExtra("WEB_PAGE_TITLE", "flaticon");
                } else if (url.contains("umeng")) {
                    intent.putExtra("WEB_PAGE_TITLE", "友盟隐私政策");
                }
            } else {
                intent.putExtra("WEB_PAGE_TYPE", "URL_LOCAL");
                intent.putExtra("WEB_PAGE_TITLE", "用户隐私政策");
            }
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        // Only lifting a finger opens a link.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(textView, spannable, motionEvent);
        }
        // The touch point is moved into text coordinates by removing the padding and adding the
        // scroll, then mapped to a line and a character offset.
        int x = ((int) motionEvent.getX()) - textView.getTotalPaddingLeft();
        int y = ((int) motionEvent.getY()) - textView.getTotalPaddingTop();
        int scrollX = x + textView.getScrollX();
        int scrollY = y + textView.getScrollY();
        Layout layout = textView.getLayout();
        int offsetForHorizontal = layout.getOffsetForHorizontal(layout.getLineForVertical(scrollY), (float) scrollX);
        ClickableSpan[] clickableSpanArr = spannable.getSpans(offsetForHorizontal, offsetForHorizontal, ClickableSpan.class);
        if (clickableSpanArr.length == 0) {
            return super.onTouchEvent(textView, spannable, motionEvent);
        }
        // Only the first span at the offset is used. A clickable span that is not a URLSpan still
        // consumes the tap, because true is returned, but its own click handler is not run.
        ClickableSpan clickableSpan = clickableSpanArr[0];
        if (clickableSpan instanceof URLSpan) {
            openUrl(textView.getContext(), ((URLSpan) clickableSpan).getURL());
        }
        return true;
    }
}
