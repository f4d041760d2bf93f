/*
 * Hosts the Capacitor bridge and prepares its WebView for logged-in use and receipt downloads. It
 * enables cookies, installs PelnolorBridgeWebViewClient, adds the download listener and a
 * JavaScript interface, and saves cookies to storage when paused. The client is set in onStart and
 * set again by PelnolorWebDownloadHelper.attach on every resume.
 */
package com.pelnolor.pms;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    /**
     * Keeps addJavascriptInterface to one registration per activity instance, since onResume runs
     * many times; a recreated activity starts at false again.
     */
    private boolean pdfBridgeAttached = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep session/auth cookies available to the WebView
        CookieManager.getInstance().setAcceptCookie(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        attachPelnolorWebViewClient();
    }

    private void attachPelnolorWebViewClient() {
        // If the bridge or its WebView is missing, the default client stays in place.
        if (getBridge() == null || getBridge().getWebView() == null) return;
        getBridge().setWebViewClient(new PelnolorBridgeWebViewClient(getBridge(), this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Allow third-party cookies in the WebView
        WebView activityWebView = getBridge() != null ? getBridge().getWebView() : null;
        if (activityWebView != null) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(activityWebView, true);
            // post queues the wiring on the WebView's thread so it runs after onResume returns.
            activityWebView.post(() -> {
                PelnolorWebDownloadHelper.attach(this);
                if (!pdfBridgeAttached) {
                    activityWebView.addJavascriptInterface(new PelnolorPdfBridge(this), "PelnolorAndroid");
                    pdfBridgeAttached = true;
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Flushing before super.onPause writes in-memory cookies to storage while the activity is
        // still in front; any failure is swallowed so pausing never throws.
        flushCookies();
        super.onPause();
    }

    private void flushCookies() {
        try {
            CookieManager.getInstance().flush();
        } catch (Exception ignored) {}
    }
}
