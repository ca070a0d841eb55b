/*
 * Wraps an OkHttp client for one-off asynchronous API calls: callers chain addHeader,
 * addSignatureHeader and setBody, then call enqueue with a method, URL and ResponseCallback.
 * enqueue copies the collected headers and body into a shared Request.Builder and starts the call.
 * It posts every outcome (success, HTTP error, transport failure or cancellation) to the main
 * thread. An interceptor stamps each request with a User-Agent read from preferences at send time,
 * and inFlight tracks whether a call is pending for cancel and isInFlight.
 */
package com.nordano.android.util.networkrequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.res.AppResources;

import com.nordano.android.util.AppHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiHttpRequest {

    /**
     * The call started by the latest enqueue; cancel and isCanceled act on it, and it is null
     * before the first enqueue.
     */
    private Call call;
    /**
     * Headers collected by addHeader and addSignatureHeader; a repeated key keeps only its last
     * value, and they are applied only when enqueue runs.
     */
    private final Map<String, String> headers = new HashMap<>();
    private final Request.Builder requestBuilder;
    /**
     * Set true by enqueue and cleared by cancel or by the OkHttp callback before any result is
     * posted, so it is already false when the caller's callback runs.
     */
    private final AtomicBoolean inFlight = new AtomicBoolean(false);
    private final Context context;
    private final OkHttpClient client;
    private RequestBody requestBody;

    public ApiHttpRequest(Context ctx) {
        this.context = ctx;

        // The timeout string resource must hold an integer number of seconds; any other text makes
        // parseInt throw, and construction fails.
        int timeout = Integer.parseInt(ctx.getString(AppResources.StringIds.requestTimeout));

        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(chain -> addUserAgent(ctx, chain))
                .build();

        requestBuilder = new Request.Builder();
    }

    @NonNull
    private Headers.Builder buildHeaders() {
        Headers.Builder builder = new Headers.Builder();

        if (!headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                try {
                    // Headers.Builder.add throws on characters it does not accept, such as
                    // non-ASCII text in a value; the catch retries with addUnsafeNonAscii, which
                    // accepts non-ASCII values.
                    builder.add(entry.getKey(), entry.getValue());
                } catch (Exception ignored) {
                    // Retry with the lenient variant when the value is rejected
                    builder.addUnsafeNonAscii(entry.getKey(), entry.getValue());
                }
            }
        }

        return builder;
    }

    private static Response addUserAgent(Context ctx, Interceptor.Chain chain) throws IOException {
        SharedPreferences pref = ctx.getSharedPreferences("s", Context.MODE_PRIVATE);

        // Falls back to the default user agent resource when preferences "s" hold no "user_agent"
        // entry; header() replaces any User-Agent the caller added.
        String ua = pref.getString("user_agent", ctx.getString(AppResources.StringIds.defaultUserAgent));

        Request req = chain.request().newBuilder()
                .header("User-Agent", ua)
                .build();

        return chain.proceed(req);
    }

    public ApiHttpRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public void cancel() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
            // A cancelled call still ends in onFailure or onResponse, which clear the flag again
            // and post onCancel.
            inFlight.set(false);
        }
    }

    public ApiHttpRequest addSignatureHeader() {
        headers.put("SHA-1", AppHelper.getSignatureHash(context));
        return this;
    }

    public boolean isCanceled() {
        return call != null && call.isCanceled();
    }

    public boolean isInFlight() {
        return inFlight.get();
    }

    public ApiHttpRequest setBody(MediaType encoding, String body) {
        // Only the enum's three content types can be chosen, and OkHttp encodes the string
        // according to that type.
        requestBody = RequestBody.create(body, okhttp3.MediaType.get(encoding.getValue()));
        return this;
    }

    public void enqueue(
            HttpMethod method,
            String url,
            ResponseCallback callback) {
        requestBuilder.url(url);
        // Replaces rather than merges the builder's headers, so each enqueue sends exactly the
        // current map.
        requestBuilder.headers(buildHeaders().build());
        // OkHttp rejects a body on GET and HEAD and requires one for POST, PUT and PATCH, so
        // setBody must come first for those methods and not at all for GET.
        requestBuilder.method(method.getValue(), requestBody);
        inFlight.set(true);

        call = client.newCall(requestBuilder.build());

        call.enqueue(new Callback() {

            private static void handleFailure(ResponseCallback cb, IOException err) {
                // A transport failure has no HTTP status, so -1 marks it; the message comes from
                // the exception and may be null.
                cb.onErrorResponse(-1, err.getMessage());
            }

            private static void deliverSuccess(ResponseCallback cb, int stat, String body) {
                cb.onSuccess(stat, body);
            }

            private static void deliverError(ResponseCallback cb, int stat, String body) {
                cb.onErrorResponse(stat, body);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                inFlight.set(false);

                // Cancelling a running call makes it fail with an IOException, so checking
                // isCanceled reports it as onCancel instead of an error.
                if (call.isCanceled()) {
                    new Handler(Looper.getMainLooper()).post(callback::onCancel);
                } else {
                    new Handler(Looper.getMainLooper())
                            .post(() -> handleFailure(callback, e));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response res) throws IOException {
                inFlight.set(false);
                String body;

                // The body is read fully and the response closed here, on OkHttp's callback
                // thread, so only the trimmed string reaches the main thread; a missing body
                // becomes an empty string.
                try (res) {
                    body = (res.body() != null)
                            ? res.body().string().trim()
                            : "";
                }

                // A cancel that lands after the response arrived still reports onCancel, and the
                // body read above is dropped.
                if (!call.isCanceled()) {
                    int code = res.code();

                    // isSuccessful means a 2xx code; any other code, for example 404 with its page
                    // text, goes to onErrorResponse with that code.
                    if (res.isSuccessful()) {
                        new Handler(Looper.getMainLooper())
                                .post(() -> deliverSuccess(callback, code, body));
                    } else {
                        new Handler(Looper.getMainLooper())
                                .post(() -> deliverError(callback, code, body));
                    }
                } else {
                    new Handler(Looper.getMainLooper())
                            .post(callback::onCancel);
                }
            }
        });
    }

    public enum MediaType {
        TEXT_PLAIN("text/plain"),
        TEXT_HTML("text/html"),
        APPLICATION_JSON("application/json");

        private final String value;

        MediaType(String v) {
            this.value = v;
        }

        public String getValue() {
            return value;
        }
    }

    public enum HttpMethod {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE"),
        PATCH("PATCH"),
        HEAD("HEAD"),
        OPTIONS("OPTIONS");

        private final String value;

        HttpMethod(String method) {
            value = method;
        }

        public String getValue() {
            return value;
        }
    }

    public interface ResponseCallback {
        void onErrorResponse(int code, String message);

        void onSuccess(int code, String message);

        void onCancel();
    }
}
