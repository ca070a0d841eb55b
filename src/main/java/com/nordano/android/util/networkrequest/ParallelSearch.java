/*
 * Runs two SEARCH requests at once and merges the entries LinkParser extracts from each response
 * into one list. Each request marks its slot in completed, and once both slots are done the
 * SearchCallback is called: onSuccess if entries were gathered or the last to finish succeeded,
 * otherwise onFailure. Entries from the first query are kept ahead of the second's. search resets
 * this shared state before starting both requests.
 */
package com.nordano.android.util.networkrequest;

import android.content.Context;

import com.nordano.android.util.LinkParser;

import java.util.ArrayList;
import java.util.HashMap;

public class ParallelSearch {

    private final FlixInfoRequest firstClient;
    private final FlixInfoRequest secondClient;
    private final SearchCallback callback;
    private boolean searching = false;
    /**
     * Index 0 tracks the first query and index 1 the second; runSearch maps slots 1 and 2 here by
     * subtracting one.
     */
    private boolean[] completed = {false, false};
    private final ArrayList<HashMap<String, String>> results = new ArrayList<>();

    public ParallelSearch(Context ctx, SearchCallback callback) {
        this.callback = callback;
        firstClient = new FlixInfoRequest(ctx);
        secondClient = new FlixInfoRequest(ctx);
    }

    private void runSearch(
            FlixInfoRequest client,
            String query,
            int slot
    ) {
        client.fetch(
                query,
                FlixInfoRequest.FlixRequestType.SEARCH,
                new FlixInfoRequest.FlixCallback() {
                    @Override
                    public void onError(int status, String message) {
                        synchronized (this) {
                            // An error adds no entries, but if the other query already found some
                            // they are still delivered.
                            completed[slot-1] = true;

                            if (completed[0] && completed[1] ) {
                                searching = false;

                                if (!results.isEmpty()) {
                                    callback.onSuccess(results);
                                } else {
                                    callback.onFailure();
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(int status, String message) {
                        synchronized (this) {
                            completed[slot-1] = true;

                            // Results of the first search go in front
                            if (slot == 1 && !results.isEmpty()) {
                                results.addAll(0, LinkParser.parse(message));
                            } else {
                                results.addAll(LinkParser.parse(message));
                            }

                            if (completed[0] && completed[1] ) {
                                searching = false;
                                callback.onSuccess(results);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    public void cancel() {
        firstClient.cancel();
        secondClient.cancel();
        // Called directly, whether or not either search was still running.
        callback.onCancel();
    }

    public void search(String firstQuery, String secondQuery) {
        searching = true;
        results.clear();
        // A fresh array, so flags from an earlier search cannot count toward this one.
        completed = new boolean[2];
        completed[0] = false;
        completed[1] = false;

        runSearch(firstClient, firstQuery, 1);
        runSearch(secondClient, secondQuery, 2);
    }

    public boolean isSearching() {
        return searching;
    }

    public interface SearchCallback {
        void onSuccess(ArrayList<HashMap<String, String>> result);
        void onCancel();
        void onFailure();
    }
}
