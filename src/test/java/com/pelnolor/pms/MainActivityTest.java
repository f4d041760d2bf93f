/*
 * Robolectric tests that launch MainActivity and check what it wires onto the Capacitor WebView:
 * the content view, cookie acceptance, the custom client, a download listener and the
 * PelnolorAndroid JavaScript interface. They also check how that interface treats empty, plain and
 * inline voucher URLs. Each test gets a fresh activity from start(). Every bridge call is followed
 * by idling the main looper, because downloadPdf posts its work to the UI thread.
 */
package com.pelnolor.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() {
        // setup() runs the activity through create, start and resume, so whatever MainActivity
        // registers in those steps is in place before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
    }

    @Test
    public void startAttachesClientDownloadListenerAndJavascriptInterfaceOnce() {
        assertSame(webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof PelnolorBridgeWebViewClient);
        assertTrue(shadowOf(webView).getDownloadListener() != null);
        Object pdfBridge = shadowOf(webView).getJavascriptInterface("PelnolorAndroid");
        assertTrue(pdfBridge instanceof PelnolorPdfBridge);

        // A pause and resume cycle must not register a new interface object; the same instance is
        // expected afterwards.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pdfBridge, shadowOf(webView).getJavascriptInterface("PelnolorAndroid"));
    }

    @Test
    public void javascriptInterfaceDownloadsOrOpensVoucherAndIgnoresEmptyUrl() {
        PelnolorPdfBridge pdfBridge = (PelnolorPdfBridge) shadowOf(webView).getJavascriptInterface("PelnolorAndroid");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        // An empty URL is expected to do nothing: no queued download and no started activity.
        pdfBridge.downloadPdf("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(dm).getRequestCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        pdfBridge.downloadPdf("https://pelnolor.app/reserva_comprobante_download.php?id=7");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(dm).getRequestCount());

        // With inline=1 the voucher is opened through a PDF viewer intent instead, so the request
        // count stays at the 1 left by the previous call.
        pdfBridge.downloadPdf("https://pelnolor.app/reserva_comprobante_download.php?id=7&inline=1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("application/pdf", opened.getType());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }
}
