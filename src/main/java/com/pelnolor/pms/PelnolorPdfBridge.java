/*
 * Lets the page's JavaScript pass a voucher URL to native code. Calls arrive off the UI thread, so
 * the work is posted there before the WebView's user agent is read and the URL goes to
 * PelnolorWebDownloadHelper.handleUrl.
 */
package com.pelnolor.pms;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

/**
 * Interfaz JavaScript window.PelnolorAndroid: la página entrega la URL de un comprobante.
 */
public class PelnolorPdfBridge {
    private final BridgeActivity activity;

    public PelnolorPdfBridge(BridgeActivity activity) {
        this.activity = activity;
    }

    /** Llega desde otro hilo: descarga (o con inline=1 abre) el PDF en el hilo de UI. */
    @JavascriptInterface
    public void downloadPdf(String url) {
        activity.runOnUiThread(() -> {
            WebView webView = activity.getBridge().getWebView();
            PelnolorWebDownloadHelper.handleUrl(activity, url, webView.getSettings().getUserAgentString());
        });
    }
}
