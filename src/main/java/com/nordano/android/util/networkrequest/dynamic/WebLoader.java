/*
 * Runs a page in an offscreen WebView in one of two modes. load watches requests through
 * InterceptingWebClient and reports the first trigger URL with its referer and the collected
 * subtitles. loadWithDialog shows a bottom sheet with an abort button and delivers the finished
 * page's HTML through a JavaScript bridge. Each load arms a timeout on the main looper, and each
 * of its outcomes posts a release that destroys its WebView and cancels that timeout. Only the
 * latest load call is tracked, so starting one releases the previous; dialog loads are not
 * tracked.
 */
package com.nordano.android.util.networkrequest.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.res.AppResources;

import com.nordano.android.util.animation.AlphaTouchFeedback;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class WebLoader {

    /**
     * Two minutes. If no result arrives by then, the load is released and reported as a failure
     * (or, for the dialog load, handed back through onFailure).
     */
    private static final int TIMEOUT_MS = 120_000;

    /**
     * Only a weak reference is held here; the PendingLoad stays reachable through its posted
     * timeout task and its WebView client, so after release it may already be cleared when
     * cancelPending reads it.
     */
    private static WeakReference<PendingLoad> pending;

    /**
     * Builds a fresh map on each call, keyed by the file ending that is matched with endsWith
     * against a request's last path segment.
     */
    public static HashMap<String, String> mimeTypes() {
        HashMap<String, String> mimeTypeMap = new HashMap<>();
        mimeTypeMap.put(".css", "text/css");
        mimeTypeMap.put(".woff", "font/woff");
        mimeTypeMap.put(".ttf", "font/ttf");
        mimeTypeMap.put(".otf", "font/otf");
        return mimeTypeMap;
    }

    public interface LoadCallback {

        void onLoaded(String referer, String url, List<String> extractedUrls);

        void onFailure();
    }

    public interface ContentCallback {

        void onFailure(BottomSheetDialog dialog);

        void onContentLoaded(String content, BottomSheetDialog dialog);
    }

    /**
     * Owns one trigger-watching WebView and its timeout; each outcome (onLoaded, onFailure or the
     * timeout) releases both.
     */
    private static class PendingLoad {

        private WebView webView;

        private Handler handler;
        private Runnable timeoutTask;

        public PendingLoad(Context context, String ua, String url, List<String> suffixes,
                           LoadCallback callback) {

            this.webView = createWebView(context, ua);
            this.handler = new Handler(Looper.getMainLooper());

            timeoutTask = () -> this.onTimeout(callback);
            handler.postDelayed(timeoutTask, TIMEOUT_MS);

            webView.setWebViewClient(new InterceptingWebClient(
                    suffixes,
                    new InterceptingWebClient.ResultListener() {
                        @Override
                        public void onLoaded(String referer, String pageUrl, List<String> subtitles) {

                            // Release is posted, not run, so the WebView is destroyed in a later
                            // main-thread turn rather than from inside its own client callback;
                            // release also removes the pending timeout.
                            releaseLater();
                            callback.onLoaded(referer, pageUrl, subtitles);
                        }

                        @Override
                        public void onFailure() {
                            releaseLater();
                            callback.onFailure();
                        }
                    }
            ));

            webView.loadUrl(url);
        }

        private void onTimeout(LoadCallback callback) {
            releaseLater();
            callback.onFailure();
        }

        /**
         * The null checks make every call after the first do nothing, since cancelPending and an
         * outcome may both post it.
         */
        private void release() {
            if (webView != null) {
                webView.stopLoading();
                webView.destroy();
                webView = null;
            }

            if (handler != null && timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                handler = null;
                timeoutTask = null;
            }
        }

        private void releaseLater() {
            // Posts to the main looper, so a call from any other thread still destroys the WebView
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(this::release);
        }
    }

    private static class DialogLoad {
        private final BottomSheetDialog dialog;
        private WebView webView;

        private Handler handler;
        private Runnable timeoutTask;

        public DialogLoad(Context context, String ua, String url, ContentCallback callback) {

            // The abort button releases this load without calling either callback method; apart
            // from that, the sheet is left for the callback, which receives it, to dismiss.
            this.dialog = WebLoader.createLoadingDialog(context, this::releaseLater);
            if (!dialog.isShowing())
                dialog.show();

            this.webView = WebLoader.createWebView(context, ua);
            this.handler = new Handler(Looper.getMainLooper());

            timeoutTask = () -> this.onTimeout(callback);
            handler.postDelayed(timeoutTask, TIMEOUT_MS);

            // The bridge name must match the window.Android object that PageFinishClient calls
            // from onPageFinished.
            webView.addJavascriptInterface(new ContentBridge(callback, dialog), "Android");
            webView.setWebViewClient(new PageFinishClient(() -> onLoadError(callback)));
            webView.loadUrl(url);
        }

        /**
         * A timeout or a load error is reported through onFailure, not onContentLoaded. No HTML is
         * delivered in that case.
         */
        private void onTimeout(ContentCallback callback) {
            releaseLater();
            callback.onFailure(dialog);
        }

        private void onLoadError(ContentCallback callback) {
            releaseLater();
            callback.onFailure(dialog);
        }

        /**
         * Unlike PendingLoad.release, this destroys the WebView without calling stopLoading first.
         */
        private void release() {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            if (handler != null && timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                handler = null;
                timeoutTask = null;
            }
        }

        private void releaseLater() {
            new Handler(Looper.getMainLooper()).post(this::release);
        }

        // Exposed to the page's JavaScript as "Android"; receives the page HTML.
        class ContentBridge {

            private final ContentCallback callback;
            private final BottomSheetDialog dialog;

            public ContentBridge(
                    ContentCallback callback,
                    BottomSheetDialog dialog
            ) {
                this.callback = callback;
                this.dialog = dialog;
            }

            @JavascriptInterface
            public void processContent(String html) {
                // WebView calls @JavascriptInterface methods on its own background thread, so
                // onContentLoaded runs off the main thread while the release is posted to it.
                DialogLoad.this.releaseLater();
                callback.onContentLoaded(html, dialog);
            }
        }
    }

    public static void load(
            Context context,
            String ua,
            String url,
            List<String> suffixes,
            LoadCallback callback
    ) {

        // Releases the previous trigger load, so the field only ever refers to the newest
        // PendingLoad; dialog loads are not affected.
        cancelPending();

        PendingLoad load = new PendingLoad(
                context,
                ua,
                url,
                suffixes,
                callback
        );

        pending = new WeakReference<>(load);
    }

    public static void loadWithDialog(
            Context context,
            String ua,
            String url,
            ContentCallback callback
    ) {
        // Not stored anywhere; the instance stays reachable through its timeout task, its dialog's
        // abort listener and its JavaScript bridge until it is released.
        new DialogLoad(
                context,
                ua,
                url,
                callback
        );
    }

    private static void runAndDismiss(Runnable runnable,
                                      BottomSheetDialog dialog, View v) {

        runnable.run();
        if (dialog.isShowing())
            dialog.dismiss();
    }

    public static void cancelPending() {

        // Clears the field even when the referent was already collected, so a second call does
        // nothing.
        if (pending != null) {

            PendingLoad load = pending.get();
            if (load != null) {
                load.releaseLater();
            }

            pending = null;
        }
    }

    private static BottomSheetDialog createLoadingDialog(
            Context ctx,
            Runnable abortCallback
    ) {

        BottomSheetDialog dialog =
                new BottomSheetDialog(ctx);
        dialog.setContentView(AppResources.LayoutIds.webLoadingSheet);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        // Back presses and outside touches do not close the sheet, so it closes through the abort
        // button or through the callback that receives it.
        dialog.setCancelable(false);

        TextView abortBtn = dialog.findViewById(AppResources.ViewIds.abortButton);
        AlphaTouchFeedback.attachFeedback(abortBtn, (v)->
                runAndDismiss(abortCallback, dialog, v));

        return dialog;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private static WebView createWebView(Context context, String ua) {

        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(ua);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // CookieManager is process-wide, so accepting cookies here applies to every WebView in the
        // app; third-party cookies are enabled per WebView.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(webView, true);

        return webView;
    }
}
