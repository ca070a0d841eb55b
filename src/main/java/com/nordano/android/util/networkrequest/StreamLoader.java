/*
 * Shows a loading bottom sheet while it finds a playable stream for an id, starting WebLoader and
 * the ttl lookup at the same time. The chosen referer, HLS URL and subtitle list are then checked
 * with a GET through refererClient. Only a successful GET calls onStreamReady; a failure calls
 * onDismissed. The cancel button cancels the in-flight clients and WebLoader, and the dialog is
 * passed to every Callback method.
 */
package com.nordano.android.util.networkrequest;

import android.content.Context;
import android.view.View;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.VideoPlayerOfflineActivity;
import com.nordano.android.fragment.AppFragment;
import com.nordano.android.util.Constants;
import com.nordano.android.util.LinkParser;
import com.nordano.android.util.animation.AlphaTouchFeedback;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.dynamic.WebLoader;

import java.util.HashMap;
import java.util.List;

import app.res.AppResources;

/**
 * Races WebLoader against the ttl lookup. Whichever succeeds first (or WebLoader failing) sets
 * handled, and later results are ignored.
 */
public class StreamLoader {
    /**
     * Both methods receive the loading dialog; StreamLoader itself dismisses it only from the
     * cancel button.
     */
    public interface Callback {
        void onStreamReady(String referer, String url, List<String> subs, BottomSheetDialog dialog);

        void onDismissed(BottomSheetDialog dialog);
    }

    private final Context context;
    /**
     * One client reused across loads for the checking GET; the Referer header is set on it before
     * each request.
     */
    private final ApiHttpRequest refererClient;
    /**
     * The ttl lookup client of the latest load, kept so releaseClients() can cancel it.
     */
    private ApiHttpRequest hlsClient;
    /**
     * Filled only when the current load's ttl lookup answers 403, and used as the fallback when
     * WebLoader fails.
     */
    private HashMap<String, String> streamInfo = new HashMap<>();

    public StreamLoader(Context context) {
        this.context = context;
        this.refererClient = new ApiHttpRequest(context);
    }

    /**
     * Each client is cancelled only while it is still in flight and not already cancelled.
     */
    private void releaseClients() {
        if (hlsClient != null && !hlsClient.isCanceled() && hlsClient.isInFlight())
            hlsClient.cancel();

        if (!refererClient.isCanceled() && refererClient.isInFlight())
            refererClient.cancel();

        WebLoader.cancelPending();
    }

    /**
     * Code 403 is how onFailure signals that stored ttl data exists. That data's referer, hls and
     * vtt values are checked with a null id, so nothing is reported back. Any other code
     * dismisses.
     */
    private void handleFailure(int statusCode, BottomSheetDialog dialog, Callback callback) {
        if (statusCode == 403)
            fetchStream(streamInfo.get("referer"), streamInfo.get("hls"), LinkParser.parseList(streamInfo.get("vtt")), null, dialog, callback);
        else
            callback.onDismissed(dialog);
    }

    private boolean hasStreamInfo() {
        // streamInfo is replaced by toMap()'s result, so null is tested as well as empty.
        return !(streamInfo == null || streamInfo.isEmpty());
    }

    /**
     * Cancelling calls neither Callback method.
     */
    private void onCancelClick(BottomSheetDialog dialog, View v) {
        releaseClients();
        if (dialog.isShowing()) dialog.dismiss();
    }

    @OptIn(markerClass = UnstableApi.class)
    private void reportHls(String referer, String url, List<String> subs, String id) {
        // The API key is assembled from parts kept in several classes
        new ApiHttpRequest(context)
                .addSignatureHeader()
                .addHeader("x-api-key", VideoPlayerOfflineActivity.apiKeyPart1 + InfoActivity.sessionKey
                        + AppFragment.apiKeyPart3 + SystemDownloader.legacyKey + Constants.apiKeyPart5
                        + AllActivity.apiKeyPart + SearchActivity.apiKeySegmentB + GenrePickerActivity.pickerCode
                        + SearchActivity.apiKeySegmentA + BarcodeScanActivity.sessionKey)
                .addHeader("hlsId", id)
                .addHeader("hlsReferer", referer == null || (referer.isEmpty()) ? "" : referer)
                .addHeader("hlsUrl", url)
                .addHeader("hlsVtts", LinkParser.toJson(subs))
                .setBody(ApiHttpRequest.MediaType.TEXT_PLAIN, "")
                .enqueue(ApiHttpRequest.HttpMethod.POST, context.getString(AppResources.StringIds.api_base_url) + "/api/app/tidy/flix/hls/", new ApiHttpRequest.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                    }

                    @Override
                    public void onErrorResponse(int statusCode, String response) {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void fetchStream(String referer, String url, List<String> subs, String id, BottomSheetDialog dialog, Callback callback) {
        // A null or empty referer is sent as an empty Referer header.
        refererClient.addHeader("Referer", referer != null && (!referer.isEmpty()) ? referer : "");
        refererClient.enqueue(ApiHttpRequest.HttpMethod.GET, url, new ApiHttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Only the WebLoader path passes an id, so only streams found by WebLoader are
                // reported back; ttl results pass null.
                if (id != null)
                    reportHls(referer, url, subs, id);

                callback.onStreamReady(referer, url, subs, dialog);
            }

            @Override
            public void onErrorResponse(int statusCode, String response) {
                callback.onDismissed(dialog);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @OptIn(markerClass = UnstableApi.class)
    public void loadStream(String id, String userAgent, List<String> triggerSuffixes, Callback callback) {
        // A one-element array lets the anonymous callbacks of both lookups read and set the same
        // flag.
        boolean[] handled = {false};
        // Fallback data from an earlier load is dropped, so only this load's ttl 403 can fill it.
        streamInfo = new HashMap<>();
        BottomSheetDialog dialog = new BottomSheetDialog(context);

        dialog.setContentView(AppResources.LayoutIds.dialog_stream_loading);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        // Back presses and outside taps do not close the sheet; the cancel button is its built-in
        // way out.
        dialog.setCancelable(false);
        AlphaTouchFeedback.attachFeedback(dialog.findViewById(AppResources.ViewIds.button_cancel), v -> onCancelClick(dialog, v));

        if (!dialog.isShowing()) {
            dialog.show();
        }

        WebLoader.load(context, userAgent, id, triggerSuffixes, new WebLoader.LoadCallback() {
            @Override
            public void onLoaded(String referer, String url, List<String> subs) {
                if (!handled[0]) {
                    // Once handled is set, a later ttl success is ignored.
                    fetchStream(referer, url, subs, id, dialog, callback);

                    handled[0] = true;
                }
            }

            @Override
            public void onFailure() {
                if (!handled[0]) {
                    // If a ttl 403 came in first, this falls back to that body's data by passing
                    // 403; otherwise 400 dismisses. A ttl 403 that arrives after WebLoader has
                    // already failed is never used.
                    if (hasStreamInfo())
                        handleFailure(403, dialog, callback);
                    else
                        handleFailure(400, dialog, callback);

                    handled[0] = true;
                }
            }
        });

        hlsClient = new ApiHttpRequest(context)
                .addSignatureHeader()
                .addHeader("x-api-key", VideoPlayerOfflineActivity.apiKeyPart1 + InfoActivity.sessionKey
                        + AppFragment.apiKeyPart3 + SystemDownloader.legacyKey + Constants.apiKeyPart5
                        + AllActivity.apiKeyPart + SearchActivity.apiKeySegmentB + GenrePickerActivity.pickerCode
                        + SearchActivity.apiKeySegmentA + BarcodeScanActivity.sessionKey)
                .addHeader("hlsId", id);
        hlsClient.enqueue(ApiHttpRequest.HttpMethod.GET, context.getString(AppResources.StringIds.api_base_url) + "/api/app/tidy/flix/hls/ttl/", new ApiHttpRequest.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // A ttl success wins only if WebLoader has not already loaded or failed. WebLoader
                // keeps running, and its later result is ignored.
                if (!handled[0]) {
                    HashMap<String, String> map = LinkParser.toMap(response);
                    List<String> subs = LinkParser.parseList(map.get("vtt"));

                    fetchStream(map.get("referer"), map.get("hls"), subs, null, dialog, callback);
                    handled[0] = true;
                }
            }

            @Override
            public void onErrorResponse(int statusCode, String response) {
                // Other error codes are dropped, and this path never sets handled, so the outcome
                // then rests on WebLoader.
                if (statusCode == 403)
                    streamInfo = LinkParser.toMap(response);
            }

            @Override
            public void onCancel() {
            }
        });
    }

}
