/*
 * Watches the requests an offscreen WebView makes and reports the first one whose full URL ends
 * with a trigger suffix. Stylesheet and font requests get a local answer, and .vtt requests are
 * collected as subtitles. The listener hears about the trigger 2000 ms later, on the main thread,
 * with the subtitles gathered so far. Main-frame network errors are reported as failure, and
 * off-path navigation is refused so the WebView stays on the page.
 */
package com.nordano.android.util.networkrequest.dynamic;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterceptingWebClient extends WebViewClient {

    public interface ResultListener {
        void onLoaded(String referer, String url, List<String> subtitles);

        void onFailure();
    }

    private final List<String> triggerSuffixes;
    private final ResultListener listener;
    /**
     * Passed to the listener by reference in notifyLoaded, so .vtt requests seen after
     * notification still append to the same list.
     */
    private final List<String> subtitles;
    /**
     * Set on the first trigger match and never reset, so one client reports at most one onLoaded.
     */
    private boolean triggered;

    public InterceptingWebClient(
            List<String> triggerSuffixes,
            ResultListener listener
    ) {
        this.triggerSuffixes = triggerSuffixes;
        this.listener = listener;
        this.subtitles = new ArrayList<>();
        this.triggered = false;
    }

    private void notifyLoaded(String referer, String url) {
        listener.onLoaded(referer, url, subtitles);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // Only main-frame errors with one of the listed codes fail the load; subresource errors
        // and other codes fall through to the default handling.
        if (request.isForMainFrame()) {
            int code = error.getErrorCode();
            if (code == WebViewClient.ERROR_HOST_LOOKUP
                    || code == WebViewClient.ERROR_CONNECT
                    || code == WebViewClient.ERROR_TIMEOUT
                    || code == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE
                    || code == WebViewClient.ERROR_FILE_NOT_FOUND
                    || code == WebViewClient.ERROR_TOO_MANY_REQUESTS
                    || code == WebViewClient.ERROR_UNKNOWN) {
                listener.onFailure();
            }
        }
        super.onReceivedError(view, request, error);
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view,
            WebResourceRequest request
    ) {

        String url = request.getUrl().toString();
        Uri uri = request.getUrl();

        // The last path segment leaves out the query, so "main.css?v=3" yields "main.css" and
        // matches ".css", while "font.woff2" does not match ".woff".
        String last = uri.getLastPathSegment();

        if (last != null) {

            // Stylesheets and fonts are answered with an empty body instead of being fetched.
            HashMap<String, String> mimeTypes = WebLoader.mimeTypes();
            for (Map.Entry<String, String> e : mimeTypes.entrySet()) {
                if (last.endsWith(e.getKey())) {
                    return new WebResourceResponse(
                            e.getValue(),
                            "UTF-8",
                            null
                    );
                }
            }

            if (uri.getLastPathSegment().endsWith(".vtt")) {
                subtitles.add(url);
            }
        }

        // Unlike the checks above, trigger suffixes are matched against the full URL string, query
        // included: with suffix ".m3u8", "a/b.m3u8" matches but "a/b.m3u8?t=1" does not.
        for (String suffix : triggerSuffixes) {

            if (url.endsWith(suffix)) {

                if (!triggered) {

                    Map<String, String> headers = request.getRequestHeaders();
                    String referer = headers.get("Referer") == null ?
                            "" : headers.get("Referer");

                    triggered = true;

                    // shouldInterceptRequest runs off the main thread, so the notification is
                    // posted to the main looper, and the 2000 ms delay lets further .vtt requests
                    // reach the list first.
                    new Handler(Looper.getMainLooper())
                            .postDelayed(() -> notifyLoaded(referer, url),
                                    2000);
                }

                break;
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    // Blocks any navigation that leads to a different path than the current page. A server
    // redirect is followed, since it answers the page's own load.
    @Override
    public boolean shouldOverrideUrlLoading(
            WebView view,
            WebResourceRequest request
    ) {

        if (request.isRedirect()) return false;

        String baseUrl = view.getUrl();
        String requestUrl = request.getUrl().toString();

        String basePath = Uri.parse(baseUrl).getPath();
        String requestPath = Uri.parse(requestUrl).getPath();

        basePath = basePath == null ? "" : basePath;
        requestPath = requestPath == null ? "" : requestPath;

        // Only paths are compared: "/watch?e=1" to "/watch?e=2", or to another host with path
        // "/watch", loads in place (false), while "/watch" to "/home" is blocked (true).
        return !basePath.equals(requestPath);
    }
}
