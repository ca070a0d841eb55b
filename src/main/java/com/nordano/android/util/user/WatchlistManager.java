/*
 * Adds, removes and checks a title on a logged-in user's server watchlist, and fetches the whole
 * list. The item's url, poster, title, type and year are set through chained setters, and every
 * request goes through the one ApiRequest built in the constructor. setListener stores the
 * listener and also asks the server at once whether the current url is listed, so setUrl has to
 * run first. toggle runs the same check, then calls the private add or remove helper, whose
 * outcome reaches the listener.
 */
package com.nordano.android.util.user;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;

import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.VideoPlayerOfflineActivity;
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkdetect.ConnectivityChecker;
import com.nordano.android.util.networkrequest.ApiRequest;

import app.res.AppResources;

public class WatchlistManager {
    /**
     * onContainsResult reports the check started by setListener; the other four report the add or
     * remove that toggle chose.
     */
    public interface WatchlistListener {
        void onAddSucceeded();
        void onAddFailed();

        void onRemoveSucceeded();
        void onRemoveFailed();

        void onContainsResult(boolean matching);
    }

    /**
     * fetchWatchlist passes the raw reply through here without parsing it.
     */
    public interface WatchlistCallback {
        void onSuccess(int code, String response);
        void onFailure(int code, String message);
    }

    private final Context context;
    private final ApiRequest request;
    private WatchlistListener listener;
    /**
     * The fields are read when a request is sent, not when they are set, so setters called after
     * toggle but before the contains reply arrives still shape the add.
     */
    private String url, poster, title, type, year;

    @OptIn(markerClass = UnstableApi.class)
    public WatchlistManager(Context context) {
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

    /**
     * The listener must not be null, because both callbacks here call it without a check, unlike
     * the add and remove helpers. The item counts as listed only when the body reads "true",
     * ignoring case; any other body, or an error, reports false.
     */
    public WatchlistManager setListener(WatchlistListener listener) {
        this.listener = listener;
        request.addHeader("url", this.url)
                .execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/watchlist/contains/", new ApiRequest.Listener() {
            @Override
            public void onError(int code, String response) {
                listener.onContainsResult(false);
            }

            @Override
            public void onSuccess(int code, String response) {
                listener.onContainsResult(Boolean.parseBoolean(response));
            }
        });
        return this;
    }

    public WatchlistManager setUrl(String url) {
        this.url = url;
        return this;
    }

    public WatchlistManager setType(String type) {
        this.type = type;
        return this;
    }

    public WatchlistManager setTitle(String title) {
        this.title = title;
        return this;
    }

    public WatchlistManager setPoster(String poster) {
        this.poster = poster;
        return this;
    }

    public WatchlistManager setYear(String year) {
        this.year = year;
        return this;
    }


    /**
     * Unlike ContinueWatching.getAll, a logged-out user gets no callback at all, so callers cannot
     * count on an answer arriving.
     */
    public void fetchWatchlist(WatchlistCallback callback) {
        if (!AppHelper.isLoggedIn(context)) return;

        request.execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/watchlist/get/", new ApiRequest.Listener() {
            @Override
            public void onError(int code, String response) {
                if (callback != null) callback.onFailure(code, response);
            }

            @Override
            public void onSuccess(int code, String response) {
                if (callback != null) callback.onSuccess(code, response);
            }
        });
    }

    /**
     * A logged-out user gets no request and no feedback, and an offline user gets only a toast and
     * no listener call.
     */
    public void toggle() {
        if (!AppHelper.isLoggedIn(context)) return;

        if (new ConnectivityChecker(context).isOnline()) {
            request.addHeader("url", this.url).execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/watchlist/contains/",
                    new ApiRequest.Listener() {
                @Override
                public void onError(int code, String response) {
                    // A failed check falls back to adding, so the add is still attempted after an
                    // error on the check.
                    addToWatchlist();
                }

                @Override
                public void onSuccess(int code, String response) {
                    // Only a body of "true", ignoring case, leads to removal; "false", "1" or an
                    // empty body all go to add.
                    boolean exist = Boolean.parseBoolean(response);
                    if (exist) removeFromWatchlist();
                    else addToWatchlist();
                }
            });
        } else
            Toast.makeText(context, context.getResources().getString(AppResources.StringIds.noConnectionMessage), Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends all five item fields as headers; any setter that was never called leaves its field
     * null.
     */
    private void addToWatchlist() {
        request
                .addHeader("url", this.url)
                .addHeader("poster", poster)
                .addHeader("title", title)
                .addHeader("type", type)
                .addHeader("year", year)
                .execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/watchlist/add/", new ApiRequest.Listener() {
                    @Override
                    public void onSuccess(int code, String response) {
                        if (listener != null) listener.onAddSucceeded();
                    }

                    @Override
                    public void onError(int code, String response) {
                        if (listener != null) listener.onAddFailed();
                    }
                });
    }

    private void removeFromWatchlist() {
        request.addHeader("url", this.url).execute("GET", context.getString(AppResources.StringIds.baseUrl) + "/api/app/bin/v3/watchlist/remove/", new ApiRequest.Listener() {
            @Override
            public void onError(int code, String response) {
                if (listener != null) listener.onRemoveFailed();
            }

            @Override
            public void onSuccess(int code, String response) {
                if (listener != null) listener.onRemoveSucceeded();
            }
        });
    }

}
