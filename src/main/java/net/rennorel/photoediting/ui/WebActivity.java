/*
 * Generic in-app browser whose launching intent supplies a title, a URL and a type under the
 * WEB_PAGE_* keys. onCreate binds the WebView and progress bar, attaches a chrome client that
 * drives the bar and a LoggingWebViewClient, and only then loads the URL. That order means every
 * callback of the first load reaches both clients. The up arrow finishes the activity.
 */
package net.rennorel.photoediting.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.rennorel.photoediting.R;

import util.AppLogger;

public final class WebActivity extends AppCompatActivity {

    public static final Companion2 Companion = new Companion2((DefaultConstructorMarker)null);
    private WebView webView;
    private ProgressBar progressBar;

    private final void initViews() {
        View view = this.findViewById(R.id.wv_web_container);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.wv_web_container)");
        this.webView = (WebView)view;
        view = this.findViewById(R.id.pb_progress);
        Intrinsics.checkNotNullExpressionValue(view, "findViewById(R.id.pb_progress)");
        this.progressBar = (ProgressBar)view;
    }

    /**
     * Every type branch, "URL_LOCAL", "URL_REMOTE" or any other value, loads the URL when it is
     * non-null and returns without loading when it is null, leaving the page blank.
     */
    private final void loadPage() {
        String title = this.getIntent().getStringExtra("WEB_PAGE_TITLE");
        String url = this.getIntent().getStringExtra("WEB_PAGE_URL");
        String type = this.getIntent().getStringExtra("WEB_PAGE_TYPE");
        // A missing title extra passes null straight to setTitle.
        this.setTitle(title);
        if (Intrinsics.areEqual(type, "URL_LOCAL")) {
            if (url == null) {
                return;
            }

            WebView localView = this.webView;
            if (localView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mWebView");
                localView = null;
            }

            localView.loadUrl(url);
        } else if (Intrinsics.areEqual(type, "URL_REMOTE")) {
            if (url == null) {
                return;
            }

            WebView remoteView = this.webView;
            if (remoteView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mWebView");
                remoteView = null;
            }

            remoteView.loadUrl(url);
        } else {
            if (url == null) {
                return;
            }

            WebView defaultView = this.webView;
            if (defaultView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mWebView");
                defaultView = null;
            }

            defaultView.loadUrl(url);
        }

    }

    private final void setupWebView(WebView webView) {
        // JavaScript is enabled for every page this activity loads, whatever the type extra says.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.setWebChromeClient(new WebChromeClient() {

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // newProgress runs from 0 to 100, which matches the ProgressBar's default
                        // maximum.
                        AppLogger.INSTANCE.log("WebActivity-onProgressChanged:" + newProgress);
                        // The animated setProgress overload exists only from API 24; older devices
                        // jump straight to the new value.
                        if (Build.VERSION.SDK_INT >= 24) {
                            ProgressBar bar = WebActivity.this.progressBar;
                            if (bar == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
                                bar = null;
                            }

                            bar.setProgress(newProgress, true);
                        } else {
                            ProgressBar bar = WebActivity.this.progressBar;
                            if (bar == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mProgressBar");
                                bar = null;
                            }

                            bar.setProgress(newProgress);
                        }

                        super.onProgressChanged(view, newProgress);
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        AppLogger.INSTANCE.log("WebActivity-onReceivedTitle:" + title);
                        super.onReceivedTitle(view, title);
                    }
                });
        // LoggingWebViewClient defers to the default URL handling, so followed links load inside
        // this WebView rather than in another app.
        webView.setWebViewClient(new LoggingWebViewClient());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.initViews();
        WebView view = this.webView;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mWebView");
            view = null;
        }

        // setupWebView must come before loadPage, or the first load would run without the progress
        // and logging clients attached.
        this.setupWebView(view);
        this.loadPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Up finishes the activity; the WebView's back history is not consulted.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static final class Companion2 {
        private Companion2() {
        }

        public Companion2(DefaultConstructorMarker marker) {
            this();
        }
    }
}
