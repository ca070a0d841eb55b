/*
 * Fetches metadata for a link or search query from the app's API and, when the API has no ready
 * answer, has the device download the page itself and forward its HTML. fetch builds the endpoint
 * from the request type, normalizes the input into an "id" header, and first asks the "ttl/"
 * endpoint; a success there goes straight to the FlixCallback. On an error it downloads the
 * normalized URL, then POSTs the page as text/html to the endpoint, with infoUrl as an optional
 * extra header. loading stays true from fetch until one outcome is delivered, and apiClient points
 * at whichever step is running.
 */
package com.nordano.android.util.networkrequest;

import android.content.Context;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;

import app.res.AppResources;

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.VideoPlayerOfflineActivity;
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.ApiHttpRequest.HttpMethod;
import com.nordano.android.util.networkrequest.ApiHttpRequest.MediaType;
import com.nordano.android.util.networkrequest.ApiHttpRequest.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.concurrent.atomic.AtomicBoolean;

public class FlixInfoRequest {
    /**
     * Set by fetch and cleared on every outcome path before the caller's callback runs.
     */
    final AtomicBoolean loading = new AtomicBoolean(false);
    final Context context;
    /**
     * While empty, no "info-url" header is sent with the HTML upload; setInfoUrl must run before
     * fetch to take effect.
     */
    String infoUrl = "";
    /**
     * Replaced at each step of fetch, so it holds the request currently running; it stays null
     * until fetch is called.
     */
    ApiHttpRequest apiClient;

    public FlixInfoRequest(Context ctx) {
        this.context = ctx;
    }

    // A 403 is passed on as a success with status 200
    final void handleStatus(int status, String response, FlixCallback cb) {
        loading.set(false);
        // Only a 403 becomes a success, and its text is kept: (403, body) reaches onSuccess(200,
        // body), while (500, body) reaches onError(500, body).
        if (status == 403) {
            deliverSuccess(200, response, cb);
        } else {
            cb.onError(status, response);
        }
    }

    final void deliverSuccess(int status, String response, FlixCallback cb) {
        loading.set(false);
        cb.onSuccess(status, response);
    }

    private String normalizeUrl(String raw, FlixRequestType t) {
        try {
            // Search terms are not URLs, so they are only trimmed.
            if (t == FlixRequestType.SEARCH) {
                return raw.trim();
            }

            raw = URLDecoder.decode(raw, "UTF-8");
            URL p = new URL(raw.trim());

            // The URI constructor quotes the decoded path itself, and toASCIIString() encodes
            // non-ASCII characters as UTF-8.
            return new URI(p.getProtocol(), p.getUserInfo(), p.getHost(), p.getPort(),
                    p.getPath(),
                    p.getQuery(), p.getRef())
                    .toASCIIString();
        } catch (MalformedURLException | URISyntaxException | UnsupportedEncodingException | IllegalArgumentException ignored) {
            // On any parse failure the input comes back trimmed; if decoding had already succeeded
            // that is the decoded text, while a bad escape such as "%zz" leaves the original.
            return raw.trim();
        }
    }

    public void cancel() {
        // Cancels whichever step of fetch is current; apiClient is only assigned inside fetch and
        // its callbacks.
        apiClient.cancel();
    }

    public FlixInfoRequest setInfoUrl(String infoUrl) {
        this.infoUrl = infoUrl;
        return this;
    }

    public boolean isLoading() {
        return loading.get();
    }

    @OptIn(markerClass = UnstableApi.class)
    public void fetch(String url, FlixRequestType type, FlixCallback callback) {
        // A null type returns without calling the callback and without setting loading.
        if (type == null) {
            return;
        }

        // INFO and SEARCH get their own segment, e.g. ".../api/app/tidy/flix/search/"; other types
        // sit under "info", so EPISODE gives ".../api/app/tidy/flix/info/episode/".
        String postUrl = (type == FlixRequestType.INFO || type == FlixRequestType.SEARCH)
                ? context.getString(AppResources.StringIds.apiBaseUrl) + "/api/app/tidy/flix/" + type.getValue() + "/"
                : context.getString(AppResources.StringIds.apiBaseUrl) + "/api/app/tidy/flix/info/" + type.getValue() + "/";

        final String normalized = normalizeUrl(url, type);

        // The key header is the concatenation of static fields from other classes in this fixed
        // order, rebuilt the same way for the upload below; the "id" header carries the normalized
        // input.
        apiClient = new ApiHttpRequest(context)
                .addSignatureHeader()
                .addHeader("x-api-key", VideoPlayerOfflineActivity.applyItalicFont + InfoActivity.sessionKey +
                        GenreFeedFragment.apiKey + SystemDownloader.legacyKey
                        + AppHelper.updateUrl + AllActivity.apiKeyPart
                        + SearchActivity.apiKeySegmentB + GenrePickerActivity.pickerCode
                        + SearchActivity.apiKeySegmentA + BarcodeScanActivity.sessionKey)
                .addHeader("id", normalized);

        loading.set(true);
        // The first attempt is a GET on the "ttl/" sub-path; its success is final and skips the
        // page download.
        apiClient.enqueue(
                HttpMethod.GET, postUrl + "ttl/",
                new ResponseCallback() {
                    /**
                     * On failure, fetches the page directly and posts its HTML to the API.
                     *
                     * @param status  The HTTP status code.
                     * @param message The error message.
                     */
                    @Override
                    public void onErrorResponse(int status, String message) {
                        // The page download carries only the signature header, so the key and id
                        // headers are not sent to the page's host.
                        apiClient = new ApiHttpRequest(context)
                                .addSignatureHeader();
                        apiClient.enqueue(
                                HttpMethod.GET, normalized,
                                new ResponseCallback() {
                                    @Override
                                    public void onErrorResponse(int sc, String cm) {
                                        // If the page cannot be fetched, the caller gets the first
                                        // request's status and message, not the page's, so a 403
                                        // from the API still counts as success.
                                        handleStatus(status, message, callback);
                                    }

                                    @Override
                                    public void onSuccess(int pageStatus, String pageHtml) {
                                        apiClient = new ApiHttpRequest(context)
                                                .addSignatureHeader()
                                                .addHeader("x-api-key", VideoPlayerOfflineActivity.applyItalicFont + InfoActivity.sessionKey +
                                                        GenreFeedFragment.apiKey + SystemDownloader.legacyKey
                                                        + AppHelper.updateUrl + AllActivity.apiKeyPart
                                                        + SearchActivity.apiKeySegmentB + GenrePickerActivity.pickerCode
                                                        + SearchActivity.apiKeySegmentA + BarcodeScanActivity.sessionKey)
                                                .addHeader("id", normalized);

                                        if (!infoUrl.isEmpty()) {
                                            apiClient.addHeader("info-url", infoUrl);
                                        }
                                        // The upload body is the page text as received, already
                                        // trimmed by ApiHttpRequest.
                                        apiClient.setBody(MediaType.TEXT_HTML, pageHtml);
                                        apiClient.enqueue(
                                                HttpMethod.POST, postUrl,
                                                new ResponseCallback() {
                                                    @Override
                                                    public void onErrorResponse(int sc, String cm) {
                                                        // As with the page download, a failed upload reports
                                                        // the original "ttl/" status and message through
                                                        // handleStatus.
                                                        handleStatus(status, message, callback);
                                                    }

                                                    @Override
                                                    public void onSuccess(int sc, String cm) {
                                                        // The upload's own status and body become the final
                                                        // result.
                                                        deliverSuccess(sc, cm, callback);
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        loading.set(false);
                                                        callback.onCancel();
                                                    }
                                                }
                                        );
                                    }

                                    @Override
                                    public void onCancel() {
                                        loading.set(false);
                                        // Cancelling at any step clears loading and forwards
                                        // onCancel to the caller.
                                        callback.onCancel();
                                    }
                                }
                        );
                    }

                    @Override
                    public void onSuccess(int status, String message) {
                        deliverSuccess(status, message, callback);
                    }

                    @Override
                    public void onCancel() {
                        loading.set(false);
                        callback.onCancel();
                    }
                }
        );
    }

    /**
     * Each value is the path segment that fetch inserts into the endpoint.
     */
    public enum FlixRequestType {
        INFO("info"),
        SEARCH("search"),
        EPISODE("episode"),
        SEASON("season"),
        SERVER_MOVIE("server_movie"),
        SERVER_TV("server_tv");

        private final String value;

        FlixRequestType(String url) {
            this.value = url;
        }

        public String getValue() {
            return value;
        }
    }

    public interface FlixCallback {
        void onError(int status, String message);

        void onSuccess(int status, String message);

        void onCancel();
    }
}
