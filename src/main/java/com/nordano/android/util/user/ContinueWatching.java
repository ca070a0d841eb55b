/*
 * Keeps a logged-in user's continue-watching list on the server: adding an item with its playback
 * position, removing one, and reading the list back whole or by one URL. One ApiRequest, built in
 * the constructor with the key and the stored "bin" header, is reused by every call. Each public
 * method returns without a request when AppHelper.isLoggedIn is false, though getAll and findItem
 * still hand their callback an empty result then. setUrl and setListener configure remove and the
 * add and remove events before those calls.
 */
package com.nordano.android.util.user;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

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
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.ApiRequest;

import app.res.AppResources;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ContinueWatching {
    /**
     * Only add and remove report here, and add also shows a toast on failure whether or not a
     * listener is set.
     */
    public interface ContinueWatchingListener {
        void onAddSucceeded();
        void onAddFailed();

        void onRemoveSucceeded();
        void onRemoveFailed();
    }

    public interface ItemsCallback {
        void onItemsLoaded(ArrayList<HashMap<String, String>> items);
    }

    public interface ItemCallback {
        void onItemLoaded(HashMap<String, String> item);
    }

    private final Context context;
    private final ApiRequest request;
    /**
     * The entry remove acts on, set by setUrl; it is separate from the url parameter that findItem
     * takes.
     */
    private String url;
    private ContinueWatchingListener listener;

    @OptIn(markerClass = UnstableApi.class)
    public ContinueWatching(Context context) {
        this.context = context;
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

    public ContinueWatching setUrl(String url) {
        this.url = url;
        return this;
    }

    public ContinueWatching setListener(ContinueWatchingListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sends each item field as its own header, with some map keys differing from the header names,
     * such as "type_cw" sent as "type-cw". A key missing from the map yields null, and that null
     * is passed to addHeader as is.
     */
    public void add(HashMap<String, String> item) {
        if (!AppHelper.isLoggedIn(context)) return;

        request.addHeader("poster", item.get("poster"))
                .addHeader("title", item.get("title"))
                .addHeader("url", item.get("url"))
                .addHeader("type", item.get("type"))
                .addHeader("year", item.get("year"))
                .addHeader("type-cw", item.get("type_cw"))
                .addHeader("duration", item.get("duration"))
                .addHeader("position", item.get("position"));

        // Objects.equals keeps a missing "type_cw" from throwing, and only "tv" items send season
        // and episode; other items drop those left by an earlier tv item on this request.
        if (Objects.equals(item.get("type_cw"), "tv")) {
            request.addHeader("episode", item.get("episode"));
            request.addHeader("season", item.get("season"));
        } else {
            request.getHeaders().remove("episode");
            request.getHeaders().remove("season");
        }

        // The base URL comes from string resources here, unlike the fixed host used in AccountAuth
        // and BinStore.
        request.execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/cw/add/", new ApiRequest.Listener() {
            @Override
            public void onError(int code, String message) {
                Toast.makeText(context, context.getResources().getString(AppResources.StringIds.addFailedMessage), Toast.LENGTH_SHORT).show();

                if (listener != null) listener.onAddFailed();
            }

            @Override
            public void onSuccess(int code, String response) {
                if (listener != null) listener.onAddSucceeded();

            }
        });
    }

    public void remove() {
        if (!AppHelper.isLoggedIn(context)) return;

        // The "url" header is taken from the field, so setUrl must run before remove for the right
        // entry to be targeted.
        request.addHeader("url", url).execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/cw/remove/", new ApiRequest.Listener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) listener.onRemoveFailed();
            }

            @Override
            public void onSuccess(int code, String response) {
                if (listener != null) listener.onRemoveSucceeded();
            }
        });
    }

    /**
     * The callback gets the parsed list on success, or an empty list when the user is logged out
     * or the request fails.
     */
    public void getAll(ItemsCallback callback) {
        if (!AppHelper.isLoggedIn(context)) {
            if (callback != null) callback.onItemsLoaded(new ArrayList<>());
            return;
        }

        request.execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/cw/get/", new ApiRequest.Listener() {
            @Override
            public void onSuccess(int code, String response) {
                // When no callback is given, the reply is not parsed at all.
                if (callback != null) {
                    Type t = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
                    ArrayList<HashMap<String, String>> items = new Gson().fromJson(response, t);
                    callback.onItemsLoaded(items);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) callback.onItemsLoaded(new ArrayList<>());
            }
        });
    }

    /**
     * Fetches the whole list and returns the first entry whose values include url, checking every
     * field, not only "url". For [{url=a},{url=b}] and url b, the second map comes back. No match,
     * a logged-out user or a request error all give an empty map, so callers should test isEmpty
     * rather than null.
     */
    public void findItem(String url, ItemCallback callback) {
        if (!AppHelper.isLoggedIn(context)) {
            if (callback != null) callback.onItemLoaded(new HashMap<>());
            return;
        }

        request.execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/cw/get/",
                new ApiRequest.Listener() {
                    @Override
                    public void onSuccess(int code, String response) {
                        HashMap<String, String> item = new HashMap<>();

                        Type t = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
                        ArrayList<HashMap<String, String>> items = new Gson().fromJson(response, t);

                        // The loop stops at the first match, so with duplicate URLs the earliest
                        // entry in the list wins.
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).containsValue(url)) {
                                item = items.get(i);
                                break;
                            }
                        }

                        if (callback != null) callback.onItemLoaded(item);
                    }

                    @Override
                    public void onError(int code, String response) {
                        if (callback != null) callback.onItemLoaded(new HashMap<>());
                    }
                });
    }
}
