// Stand-in for the Capacitor Android runtime (not available here): only what this app calls.
package com.getcapacitor;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A link that is not the app's own is opened outside the app. */
public class BridgeWebViewClient extends WebViewClient {
    public BridgeWebViewClient(Bridge bridge) {}

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return openOutside(view, request.getUrl());
    }

    @Override
    @Deprecated
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return openOutside(view, Uri.parse(url));
    }

    /**
     * Every URL leaves the app here; Capacitor's client keeps the app's own host inside.
     */
    private static boolean openOutside(WebView view, Uri uri) {
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
