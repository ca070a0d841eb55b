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

    public void fetchList(String query, FlixInfoRequest.FlixRequestType type, ListCallback l) {
        new FlixInfoRequest(context).fetch(
                query,
                type,
                new FlixInfoRequest.FlixCallback() {
                    @Override
                    public void onError(int s, String e) {
                        l.onFailure();
                    }

                    @Override
                    public void onSuccess(int status, String message) {
                        ArrayList<HashMap<String, String>> ll = new Gson().fromJson(
                                message,
                                new com.google.gson.reflect.TypeToken<ArrayList<HashMap<String, String>>>() {
                                }.getType()
                        );

                        l.onSuccess(ll);
                    }

                    @Override
                    public void onCancel() {
                    }
                }
        );
    }

    public interface ListCallback {
        void onSuccess(ArrayList<HashMap<String, String>> l);

        void onFailure();
    }
}
