/*
 * Chooses which URLs count as receipt downloads and sends each one to an external viewer or to the
 * system DownloadManager. attach connects both navigation interception and the WebView's download
 * listener to handleUrl. The two paths fall back to each other just once: a failed open queues a
 * download, and a failed download tries an open with fallback off, so they cannot loop.
 */
package com.pelnolor.pms;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;

/**
 * Descarga PDF de comprobante como archivo; con inline=1 lo abre en una app externa.
 */
public final class PelnolorWebDownloadHelper {
    private PelnolorWebDownloadHelper() {}

    /**
     * These are case-insensitive substring checks. "/comprobante.php?inline=1" matches the third
     * clause, while "/factura.pdf" matches none because "comprobante" is absent.
     */
    public static boolean shouldHandle(String url) {
        if (url == null || url.isEmpty()) return false;
        String lower = url.toLowerCase();
        return lower.contains("reserva_comprobante_download")
                || (lower.contains("comprobante") && lower.contains(".pdf"))
                || (lower.contains("comprobante") && lower.contains("inline=1"));
    }

    /** inline=1 abre el PDF externamente; el resto se descarga con DownloadManager. */
    public static void handleUrl(BridgeActivity activity, String url, String userAgent) {
        if (url == null || url.isEmpty()) return;
        // Any URL containing "comprobante" counts as a PDF, even without ".pdf". The inline=1 test
        // here is case-sensitive, so "comprobante?INLINE=1" passes shouldHandle but is downloaded
        // rather than opened.
        boolean isPdf = url.toLowerCase().contains("comprobante") || url.toLowerCase().contains(".pdf");
        boolean openPdf = url.contains("inline=1") && isPdf;

        if (openPdf) {
            openExternal(activity, url, "application/pdf", true);
            return;
        }
        if (isPdf) {
            enqueueDownload(activity, url, userAgent, null, "application/pdf");
            return;
        }
        // Only download-listener URLs that are not PDFs reach this point.
        enqueueDownload(activity, url, userAgent, null, "application/octet-stream");
    }

    public static void attach(BridgeActivity activity) {
        Bridge bridge = activity.getBridge();
        if (bridge == null) return;
        WebView webView = bridge.getWebView();
        if (webView == null) return;

        // Each call installs a new client instance, replacing the one set in onStart.
        bridge.setWebViewClient(new PelnolorBridgeWebViewClient(bridge, activity));

        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            if (url == null || url.isEmpty()) return;
            // blob: and data: URLs exist only inside the page, and neither the download nor the
            // open path can fetch them, so they are dropped.
            if (url.startsWith("blob:") || url.startsWith("data:")) return;
            handleUrl(activity, url, userAgent);
        });
    }

    /**
     * The name comes from the "as" query parameter first, given a .pdf suffix and with \ / : * ? "
     * < > | replaced by _. For example, as=Recibo%20123 becomes "Recibo 123.pdf". Next comes a
     * last path segment ending in .pdf, and last the URLUtil guess.
     */
    private static String resolveFilename(String url, String contentDisposition, String mimetype) {
        try {
            Uri uri = Uri.parse(url);
            String asParam = uri.getQueryParameter("as");
            if (asParam != null && !asParam.isEmpty()) {
                asParam = Uri.decode(asParam);
                if (!asParam.toLowerCase().endsWith(".pdf")) asParam = asParam + ".pdf";
                return asParam.replaceAll("[\\\\/:*?\"<>|]", "_");
            }
            String last = uri.getLastPathSegment();
            if (last != null && last.toLowerCase().endsWith(".pdf")) return last;
        } catch (Exception ignored) {}

        String guessed = URLUtil.guessFileName(url, contentDisposition, mimetype);
        // A guessed script name such as "reserva_comprobante_download.php" is renamed to end in
        // .pdf.
        if (guessed != null && guessed.toLowerCase().endsWith(".php")) {
            return guessed.replaceAll("(?i)\\.php$", ".pdf");
        }
        return guessed != null ? guessed : "Pelnolor_Comprobante.pdf";
    }

    private static void enqueueDownload(
            BridgeActivity activity,
            String url,
            String userAgent,
            String contentDisposition,
            String mimetype
    ) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            String mime = (mimetype != null && !mimetype.isEmpty()) ? mimetype : "application/octet-stream";
            request.setMimeType(mime);

            String cookies = CookieManager.getInstance().getCookie(url);
            // The WebView's cookies go with the request so the server sees the same logged-in
            // session outside the WebView.
            if (cookies != null) request.addRequestHeader("cookie", cookies);
            if (userAgent != null && !userAgent.isEmpty()) {
                request.addRequestHeader("User-Agent", userAgent);
            }

            String filename = resolveFilename(url, contentDisposition, mime);
            request.setTitle(filename);
            request.setDescription("Descargando comprobante…");
            request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The file is saved under the public Downloads folder using the resolved name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            request.setAllowedOverMetered(true);
            request.setAllowedOverRoaming(true);

            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            // If the service is unavailable, nothing is queued and no fallback runs.
            if (dm != null) dm.enqueue(request);
        } catch (Exception e) {
            // For example, a URL scheme the Request constructor rejects lands here; the open that
            // follows has fallback off, which ends the chain.
            openExternal(activity, url, mimetype, false);
        }
    }

    private static void openExternal(
            BridgeActivity activity, String url, String mimetype, boolean fallBackToDownload) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (mimetype != null && !mimetype.isEmpty()) {
                // setDataAndType sets the same URI together with the MIME type, so the intent
                // matches PDF viewers rather than any app that handles the URL.
                intent.setDataAndType(Uri.parse(url), mimetype);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            if (fallBackToDownload) {
                // Without a user agent the download request uses DownloadManager's own.
                enqueueDownload(activity, url, null, null, mimetype != null ? mimetype : "application/pdf");
            }
        }
    }
}
