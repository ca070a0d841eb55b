/*
 * Sends ApiRequest objects asynchronously through one lazily built OkHttp client held by a
 * singleton. send() turns the request's header map, content type and body into an OkHttp request
 * and enqueues it. The outcome is posted through the Listener on the UI thread of the request's
 * activity. Every call also passes through an interceptor that sets User-Agent from shared
 * preferences.
 */
package com.nordano.android.util.networkrequest;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.res.AppResources;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Deprecated
public class HttpClientManager {

    private static HttpClientManager instance;
    /**
     * Built on the first send() with that call's Context and reused afterwards, so the timeout and
     * the interceptor's context come from the first caller.
     */
    private OkHttpClient client;

    @NonNull
    private static Headers.Builder buildHeaders(ApiRequest request) {
        Headers.Builder headersBuilder = new Headers.Builder();
        HashMap<String, String> headers = request.getHeaders();

        if (!headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                try {
                    // If add() rejects the pair, the same pair is retried with addUnsafeNonAscii().
                    headersBuilder.add(entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                    headersBuilder.addUnsafeNonAscii(entry.getKey(), entry.getValue());
                }
            }
        }

        return headersBuilder;
    }

    private OkHttpClient getClient(Context context) {
        if (client == null) {
            // request_timeout must parse as an integer, and the same number of seconds is used for
            // connect, read and write. A non-numeric value throws NumberFormatException, which
            // send() catches and reports as onError(-1).
            long timeout = Integer.parseInt(context.getString(AppResources.StringIds.request_timeout));

            return client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .addInterceptor(chain -> addUserAgent(context, chain))
                    .build();
        }
        return client;
    }

    /**
     * synchronized so that concurrent first calls share a single instance.
     */
    public static synchronized HttpClientManager getInstance() {
        if (instance == null) {
            instance = new HttpClientManager();
        }
        return instance;
    }

    private static Response addUserAgent(Context context, Interceptor.Chain chain) throws IOException {
        Request original = chain.request();

        // The stored user_agent is read each time a request runs, so a changed preference applies
        // to later requests without rebuilding the client. header() replaces any User-Agent
        // already set from ApiRequest's map.
        String userAgent = context.getSharedPreferences("s", Context.MODE_PRIVATE)
                .getString("user_agent", context.getString(AppResources.StringIds.default_user_agent));
        Request requestWithUserAgent = original.newBuilder().header("User-Agent", userAgent).build();
        return chain.proceed(requestWithUserAgent);
    }

    public void send(Context context, ApiRequest request, String method, String url, ApiRequest.Listener listener) {
        Request.Builder requestBuilder = new Request.Builder();
        Headers.Builder headersBuilder = buildHeaders(request);

        try {
            // The comparison ignores case, so "get" is sent as a GET too.
            if ("GET".equalsIgnoreCase(method)) {
                requestBuilder.url(url)
                        .headers(headersBuilder.build())
                        .get();
            } else {
                String body;

                // For JSON, Gson serialises the body object. Any other type sends the body's
                // toString(), which throws on a null body; that exception reaches the outer catch.
                if (request.getContentType().equals("application/json")) {
                    Gson gson = new Gson();
                    body = gson.toJson(request.getBody());
                } else {
                    body = request.getBody().toString();
                }

                // MediaType.get() throws IllegalArgumentException on a malformed type, such as an
                // empty content type; this ends in onError(-1).
                RequestBody requestBody = RequestBody.create(body, MediaType.get(request.getContentType()));

                requestBuilder.url(url)
                        .headers(headersBuilder.build())
                        .method(method, requestBody);
            }

            Request okHttpRequest = requestBuilder.build();

            getClient(context).newCall(okHttpRequest).enqueue(
                    new Callback() {
                        private static void notifyFailure(ApiRequest.Listener listener, IOException e) {
                            // Transport failures are reported through onError with code -1 and
                            // the exception message.
                            listener.onError(-1, e.getMessage());
                        }

                        private static void notifyError(ApiRequest.Listener listener, Response response, String msg) {
                            listener.onError(response.code(), msg);
                        }

                        private static void notifySuccess(ApiRequest.Listener listener, Response response, String msg) {
                            listener.onSuccess(response.code(), msg);
                        }

                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            // OkHttp calls back on a background thread, so the result is posted to
                            // the activity's UI thread.
                            request.getActivity().runOnUiThread(() -> notifyFailure(listener, e));
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            // A cancelled call reaches no listener method at all.
                            if (!call.isCanceled()) {
                                // The body is read in full and trimmed on the background thread
                                // before posting, because a response body can be consumed only
                                // once.
                                final String msg = response.body().string().trim();

                                // A 2xx response goes to onSuccess. Any other code goes to
                                // onError.
                                if (response.isSuccessful())
                                    request.getActivity().runOnUiThread(() -> notifySuccess(listener, response, msg));
                                else
                                    request.getActivity().runOnUiThread(() -> notifyError(listener, response, msg));
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Errors while building or enqueuing are reported at once on the calling thread with
            // code -1, not posted like the asynchronous results.
            listener.onError(-1, e.getMessage());
        }
    }
}
