/*
 * Fetches a page with a GET, then POSTs the page's HTML to an API endpoint chosen by name. The
 * parsed JSON reply goes to onResult(), and a failure goes to onFailure(). All of this starts in
 * the constructor, and the work finishes later in the ApiRequest listeners. Callers subclass this
 * class and override those two hooks, which are empty here.
 */
package com.nordano.android.util.networkrequest;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.VideoPlayerOfflineActivity;
import com.nordano.android.fragment.AppFragment;
import com.nordano.android.util.Constants;
import com.nordano.android.util.download.SystemDownloader;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

import app.res.AppResources;

@Deprecated
public class TidyApiClient {

    public TidyApiClient(Context context, String url, String endpoint) {
        String endpointUrl;
        // Known names map to fixed endpoint URLs, and any other value is used as the POST URL
        // itself. For example, "info" posts to the tidy info imdb endpoint.
        switch (endpoint) {
            case "search" -> endpointUrl = "https://www.media-app.example/api/app/tidy/search/imdb/";
            case "info" -> endpointUrl = "https://www.media-app.example/api/app/tidy/info/imdb/";
            case "episodes" -> endpointUrl = "https://www.media-app.example/api/app/tidy/episodes/";
            default -> endpointUrl = endpoint;
        }

        // For "search" the URL is only trimmed; for other endpoints it is decoded and re-encoded
        // first.
        String normalizedUrl = resolveUrl(url, endpoint);
        String finalEndpoint = endpointUrl;

        // The cast throws ClassCastException when the context is not an Activity.
        new ApiRequest((Activity) context)
                .addHeader("User-Agent", context.getSharedPreferences("s", Context.MODE_PRIVATE).getString("user_agent", context.getString(AppResources.StringIds.default_user_agent)))
                .execute("GET", normalizedUrl, new ApiRequest.Listener() {
                    @Override
                    public void onError(int statusCode, String result) {
                        handleResult(statusCode, result);
                    }

                    @Override
                    @OptIn(markerClass = UnstableApi.class)
                    public void onSuccess(int statusCode, String result) {
                        // The API key is assembled from parts kept in several classes
                        new ApiRequest((Activity) context)
                                .addHeader("x-api-key", VideoPlayerOfflineActivity.apiKeyPart1 + InfoActivity.sessionKey
                                        + AppFragment.apiKeyPart3 + SystemDownloader.legacyKey + Constants.apiKeyPart5
                                        + AllActivity.apiKeyPart + SearchActivity.apiKeySegmentB + GenrePickerActivity.pickerCode
                                        + SearchActivity.apiKeySegmentA + BarcodeScanActivity.sessionKey)
                                .addHeader("id", normalizedUrl)
                                .setBody("text/html", result)
                                .execute("POST", finalEndpoint, new ApiRequest.Listener() {
                                    @Override
                                    public void onError(int statusCode, String result) {
                                        handleResult(statusCode, result);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, String result) {
                                        // The 2xx body from the POST is parsed as JSON with its
                                        // own status code.
                                        parseResponse(statusCode, result);
                                    }
                                });
                    }
                });
    }

    /**
     * A 403 body is parsed as a normal JSON result and reported with code 200. Every other error,
     * including -1 transport failures, goes to onFailure. For example, a 403 from either the GET
     * or the POST reaches onResult(200, map).
     */
    private void handleResult(int statusCode, String result) {
        if (statusCode == 403) {
            parseResponse(200, result);
        } else {
            onFailure(statusCode, result);
        }
    }

    /**
     * Gson parses the body into a map of String to Object, so JSON numbers arrive as Double.
     * Malformed JSON throws JsonSyntaxException inside the listener.
     */
    private void parseResponse(int statusCode, String response) {
        onResult(statusCode, new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>() {
        }.getType()));
    }

    private String resolveUrl(String url, String endpoint) {
        try {
            if (!endpoint.equals("search")) {
                // Decoding first lets URI encode the URL exactly once: "a%20b" decodes to "a b",
                // which is quoted back to "a%20b" rather than "a%2520b".
                url = URLDecoder.decode(url, "UTF-8");
                URL u = new URL(url.trim());
                // The URI constructor quotes the decoded path itself, and toASCIIString() encodes
                // non-ASCII characters as UTF-8.
                return new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString();
            }
        } catch (MalformedURLException | URISyntaxException | UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
        // When decoding fails, the given form is returned trimmed; when parsing fails after
        // decoding, the decoded, trimmed form.
        return url.trim();
    }

    /**
     * Hook for subclasses, empty here: it receives the raw status code and body, while onResult()
     * receives the parsed map.
     */
    public void onFailure(int statusCode, String response) {
    }

    public void onResult(int statusCode, HashMap<String, Object> response) {
    }
}
