package com.nordano.android.util.networkrequest.dynamic;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the finished page's HTML through the JavaScript bridge. It blocks stylesheets, fonts and
 * off-path navigation other than server redirects, but tracks neither triggers nor subtitles.
 */
public class PageFinishClient extends WebViewClient {

    public interface FailureListener {
        void onFailure();
    }

    private final FailureListener listener;

    public PageFinishClient(FailureListener listener) {
        this.listener = listener;
    }

    // Hands the finished page's HTML to the "Android" JavaScript bridge.
    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs inside the loaded page. This needs JavaScript enabled and the "Android" interface
        // added before loadUrl, as WebLoader does.
        view.loadUrl(
                "javascript:window.Android.processContent(" +
                        "document.documentElement.outerHTML" +
                        ");"
        );
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request,
                                WebResourceError error) {
        // Same main-frame error set as InterceptingWebClient. Other errors leave the dialog
        // waiting for the page or the timeout.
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

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view,
            WebResourceRequest request
    ) {

        String last = request.getUrl().getLastPathSegment();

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

        return !basePath.equals(requestPath);
    }
}
