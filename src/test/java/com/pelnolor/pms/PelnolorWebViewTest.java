/*
 * Robolectric tests of how the WebView set up by MainActivity handles navigation and downloads:
 * which URLs stay in the WebView, which open in another app, and how voucher PDFs are queued with
 * DownloadManager, named or opened inline. start() takes the installed WebViewClient and the
 * shadow DownloadManager from a fresh activity. The helpers build requests, tap a URL and read the
 * newest queued request, or check the next started ACTION_VIEW intent. Shadow state builds up
 * within a test, so each check depends on the calls made before it.
 */
package com.pelnolor.pms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** Links and downloads of the WebView that MainActivity sets up (jobs 2 to 5). */
@RunWith(RobolectricTestRunner.class)
public class PelnolorWebViewTest {
    private static final String VOUCHER = "https://pelnolor.app/reserva_comprobante_download.php?id=9";
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private ShadowDownloadManager downloads;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.getBridge().getWebView();
        client = shadowOf(webView).getWebViewClient();
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Minimal request for the WebResourceRequest overload; only the URL and the main-frame flag
     * vary, and the rest is fixed as a user-tapped GET.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Uses the String overload, requires the URL to be consumed and returns the last queued
     * request, so it assumes the tap added exactly one request.
     */
    private ShadowDownloadManager.ShadowRequest tapped(String url) {
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1));
    }

    private void assertOpenedOutside(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void ownDomainsStayAndOtherLinksLeaveTheApp() {
        for (String url : new String[] {"https://pelnolor.app/reservas", "https://pms.pelnolor.com/",
                "https://checkout.bold.co/pay", "javascript:void(0)", "about:blank"}) {
            // false means the WebView loads the URL itself; both overloads must agree, and nothing
            // may be launched.
            assertFalse(url, client.shouldOverrideUrlLoading(webView, request(url, true)));
            assertFalse(url, client.shouldOverrideUrlLoading(webView, url));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // notpelnolor.app only ends with the own domain's name, so it must not be treated as the
        // app's own.
        for (String url : new String[] {"https://notpelnolor.app/", "https://example.com/x"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, request(url, true)));
            assertOpenedOutside(url);
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            assertOpenedOutside(url);
        }
        // A request that is not for the main frame opens outside even on the own domain.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://pelnolor.app/frame", false)));
        assertOpenedOutside("https://pelnolor.app/frame");
    }

    @Test
    public void voucherIsQueuedAsPdfWithCookiesAndUserAgent() {
        String url = VOUCHER + "&as=Reserva%209";
        // The cookie and user agent are set first so the test can see them copied into the
        // download request headers.
        CookieManager.getInstance().setCookie(url, "session=abc");
        webView.getSettings().setUserAgentString("PelnolorTest/1");

        assertTrue(client.shouldOverrideUrlLoading(webView, request(url, true)));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("application/pdf", request.getMimeType());
        assertTrue(request.getRequestHeaders().contains(Pair.create("cookie", "session=abc")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "PelnolorTest/1")));
        // The as value Reserva%209 decodes to Reserva 9 and gets .pdf appended, both in the title
        // and in the file name in the public Download folder.
        assertEquals("Reserva 9.pdf", request.getTitle());
        assertTrue(request.getDestination().getPath().endsWith("/Download/Reserva 9.pdf"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileNameComesFromAsThenPdfSegmentThenPhpGuess() {
        // Each character between the letters in the decoded as value is one that file names
        // forbid, and each is expected to become an underscore.
        assertEquals("a_b_c_d_e_f_g_h_i_j.pdf",
                tapped("https://pelnolor.app/comprobante.pdf?as=a%5Cb/c:d*e%3Ff%22g%3Ch%3Ei%7Cj").getTitle());
        // Without as, a last path segment that already ends in .pdf is used unchanged.
        assertEquals("comprobante_12.pdf", tapped("https://pelnolor.app/files/comprobante_12.pdf?x=1").getTitle());
        // A .php path falls back to its base name with .pdf.
        assertEquals("reserva_comprobante_download.pdf", tapped(VOUCHER).getTitle());
    }

    @Test
    public void inlineVoucherOpensOutsideOrFallsBackToDownload() {
        String url = VOUCHER + "&inline=1";
        // By default Robolectric lets startActivity succeed even when no app matches, so the
        // viewer intent is recorded and nothing is queued.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(url, intent.getDataString());
        assertEquals("application/pdf", intent.getType());
        assertEquals(0, downloads.getRequestCount());

        // From here on, unresolved intents throw, so the same inline URL falls back to a queued
        // PDF download.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("application/pdf", tapped(url).getMimeType());

        // No viewer and a scheme DownloadManager rejects: both fallbacks fail, the app goes on.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ftp://pelnolor.app/comprobante.pdf?inline=1"));
        // The count is still the one left by the fallback above.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void pageDownloadsSkipBlobAndDataAndKeepOtherFilesGeneric() {
        DownloadListener listener = shadowOf(webView).getDownloadListener();
        // blob: and data: URLs are expected to be skipped, so neither is queued nor opened.
        listener.onDownloadStart("blob:https://pelnolor.app/1", "ua", null, "application/pdf", 10);
        listener.onDownloadStart("data:application/pdf;base64,AA==", "ua", null, "application/pdf", 10);
        assertEquals(0, downloads.getRequestCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        listener.onDownloadStart("https://pelnolor.app/comprobante_3.pdf", "ua", null, "application/pdf", 10);
        listener.onDownloadStart("https://pelnolor.app/export/huespedes.csv", "ua", null, "text/csv", 10);
        assertEquals("application/pdf", shadowOf(downloads.getRequest(0)).getMimeType());
        // Only the PDF keeps its type; the CSV is queued with the generic application/octet-stream
        // type.
        assertEquals("application/octet-stream", shadowOf(downloads.getRequest(1)).getMimeType());
    }
}
