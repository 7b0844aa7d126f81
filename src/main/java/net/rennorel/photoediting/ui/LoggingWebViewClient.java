/*
 * Logs WebView navigation events through AppLogger, then hands each event to the default
 * WebViewClient behaviour, so attaching it does not change how pages load. Every callback writes a
 * fixed tag first. It writes a second line with detail only when the argument that carries that
 * detail is non-null.
 */
package net.rennorel.photoediting.ui;

import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.AppLogger;

public final class LoggingWebViewClient extends WebViewClient {
    /**
     * The constructor is package-private, so only classes in this package can create one;
     * WebActivity attaches one in setupWebView.
     */
    LoggingWebViewClient() {
        super();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppLogger.INSTANCE.log("WebActivity-onPageFinished");
        if (url != null) {
            AppLogger.INSTANCE.log("WebActivity-onPageFinished:" + url + "}");
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        AppLogger.INSTANCE.log("WebActivity-onReceivedError");
        // WebResourceError.getDescription exists only from API 23, so older devices log just the
        // tag line.
        if (error != null && Build.VERSION.SDK_INT >= 23) {
            AppLogger.INSTANCE.log("WebActivity-onReceivedError:" + error.getDescription());
        }

        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        AppLogger.INSTANCE.log("WebActivity-onReceivedHttpError");
        if (errorResponse != null) {
            AppLogger.INSTANCE.log("WebActivity-onReceivedHttpError:" + errorResponse.getStatusCode());
        }

        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        AppLogger.INSTANCE.log("WebActivity-shouldOverrideUrlLoading");
        if (request != null) {
            AppLogger.INSTANCE.log("WebActivity-shouldOverrideUrlLoading:" + request.getUrl());
        }

        // Returning the superclass result keeps default URL handling, so the WebView itself loads
        // the link.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
