/*
 * Runs one FlixInfoRequest of any type and parses a successful response as a JSON array of
 * string-to-string objects for a ListCallback; errors reach the caller as onFailure with no
 * status.
 */
package com.nordano.android.util.networkrequest;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchRequest {

    private final Context context;

    public SearchRequest(Context context) {
        this.context = context;
    }

    public void fetchList(String query, FlixInfoRequest.FlixRequestType type, ListCallback callback) {
        // A new FlixInfoRequest per call, so overlapping calls share no state, and none of them
        // can be cancelled from here.
        new FlixInfoRequest(context).fetch(
                query,
                type,
                new FlixInfoRequest.FlixCallback() {
                    @Override
                    public void onError(int status, String message) {
                        callback.onFailure();
                    }

                    @Override
                    public void onSuccess(int status, String message) {
                        // The body must be a JSON array of flat objects whose values read as
                        // strings; Gson throws on malformed JSON.
                        ArrayList<HashMap<String, String>> list = new Gson().fromJson(
                                message,
                                new com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, String>>>() {
                                }.getType()
                        );

                        callback.onSuccess(list);
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    public interface ListCallback {
        void onSuccess(ArrayList<HashMap<String, String>> list);

        void onFailure();
    }
}
