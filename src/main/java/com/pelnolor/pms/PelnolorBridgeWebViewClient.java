/*
 * Extends Capacitor's WebViewClient to route main-frame navigations. Receipt URLs go to
 * PelnolorWebDownloadHelper and are cancelled in the WebView. javascript:, about: and pages on the
 * listed hosts load in place. Everything else falls through to Capacitor's own handling. Both
 * overrides apply the same order: the download check first, then the stay check.
 */
package com.pelnolor.pms;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.BridgeWebViewClient;

/**
 * WebViewClient compatible con Capacitor (Bridge + BridgeActivity).
 */
public class PelnolorBridgeWebViewClient extends BridgeWebViewClient {
    /**
     * Passed to the download helper, which uses it to start intents and reach DownloadManager.
     */
    private final BridgeActivity activity;

    public PelnolorBridgeWebViewClient(Bridge bridge, BridgeActivity activity) {
        super(bridge);
        this.activity = activity;
    }

    /**
     * True keeps the URL in the WebView. Download URLs are excluded first, so a receipt on an
     * allowed host is never rendered as a page. Empty, hostless or unparsable URLs return false
     * and go to super.
     */
    private boolean shouldStayInWebView(String url) {
        if (url == null || url.isEmpty()) return false;
        String lower = url.toLowerCase();
        if (lower.startsWith("javascript:") || lower.startsWith("about:")) return true;
        if (PelnolorWebDownloadHelper.shouldHandle(url)) return false;
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (host != null) {
                String h = host.toLowerCase();
                return hostMatches(h, "bold.co")
                        || hostMatches(h, "pelnolor.app")
                        || hostMatches(h, "pelnolor.com");
            }
        } catch (Exception ignored) {}
        return false;
    }

    private static boolean hostMatches(String host, String domain) {
        // The caller has already lowercased host. "pay.bold.co" matches "bold.co" through the dot
        // suffix, while "notbold.co" does not, because the leading dot is required.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only main-frame loads are checked; iframe navigations and null requests go straight to
        // super. Returning true cancels the load, and false lets the WebView load it.
        if (request != null && request.isForMainFrame()) {
            String url = request.getUrl().toString();
            if (PelnolorWebDownloadHelper.shouldHandle(url)) {
                // The WebView's user agent is passed on so the download request presents the same
                // client as the page.
                PelnolorWebDownloadHelper.handleUrl(activity, url, view.getSettings() != null
                        ? view.getSettings().getUserAgentString() : null);
                return true;
            }
            if (shouldStayInWebView(url)) {
                return false;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    @Deprecated
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (PelnolorWebDownloadHelper.shouldHandle(url)) {
            PelnolorWebDownloadHelper.handleUrl(activity, url, webView.getSettings() != null
                    ? webView.getSettings().getUserAgentString() : null);
            return true;
        }
        if (shouldStayInWebView(url)) {
            return false;
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
