/*
 * Reads and writes the user's server-side "bin" data and mirrors the latest copy in the
 * "wtc_saver" shared preferences. The constructor reads the stored "bin" value from the "login"
 * preferences once and sends it as a header on every request. An instance made before login
 * therefore keeps sending the empty default. fetchBin caches the server's reply, while putBin
 * caches its own serialization of what it sent.
 */
package com.nordano.android.util.user;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;

import com.google.gson.GsonBuilder;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.VideoPlayerOfflineActivity;
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.ApiRequest;

import java.util.HashMap;

@Deprecated
public class BinStore {
    public interface BinStoreListener {
        void onSuccess(int code, String response);

        void onError(int code, String message);
    }

    private final Context context;
    private final ApiRequest request;
    private final BinStoreListener listener;

    @OptIn(markerClass = UnstableApi.class)
    public BinStore(Context context, BinStoreListener listener) {
        this.context = context;
        this.listener = listener;

        // x-api-key is assembled from parts kept in several classes
        String apiKey = InfoActivity.sessionKey +
                GenreFeedFragment.apiKey +
                SystemDownloader.legacyKey +
                AllActivity.apiKeyPart +
                SearchActivity.apiKeySegmentB +
                GenrePickerActivity.pickerCode +
                VideoPlayerOfflineActivity.applyItalicFont +
                SearchActivity.apiKeySegmentA +
                BarcodeScanActivity.sessionKey +
                AppHelper.updateUrl;
        this.request = new ApiRequest((Activity) context)
                .addHeader("x-api-key", apiKey)
                .addHeader("bin", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("bin", ""));
    }

    /**
     * Overwrites the single "wtc_saver" key, so only the latest fetched or put copy is kept.
     */
    private void saveBin(String json) {
        context.getSharedPreferences("wtc_saver", Context.MODE_PRIVATE)
                .edit()
                .putString("wtc_saver", json)
                .apply();
    }

    public void fetchBin() {
        String url = "https://streaming.example" + "/api/app/bin/v2/get/";

        request.setBody("", null).execute("GET", url, new ApiRequest.Listener() {
            @Override
            public void onError(int code, String response) {
                if (listener != null) listener.onError(code, response);
            }

            @Override
            public void onSuccess(int code, String json) {
                saveBin(json);
                if (listener != null) listener.onSuccess(code, json);
            }
        });
    }

    public void putBin(HashMap<String, Object> param) {
        String url = "https://streaming.example" + "/api/app/bin/v2/put/";

        // The map is sent as a JSON body with a PUT, while fetchBin sends a GET with an empty
        // content type and a null body.
        request.setBody("application/json", param).execute("PUT", url, new ApiRequest.Listener() {
            @Override
            public void onError(int code, String response) {
                if (listener != null) listener.onError(code, response);
            }

            @Override
            public void onSuccess(int code, String response) {
                // The server's reply is not cached. Instead the map that was sent is serialized
                // with nulls kept, so {"a":null} stays {"a":null} instead of becoming {}. The
                // listener receives this JSON, not the server body.
                String json = new GsonBuilder().serializeNulls().create().toJson(param);

                saveBin(json);
                if (listener != null) listener.onSuccess(code, json);
            }
        });
    }
}
