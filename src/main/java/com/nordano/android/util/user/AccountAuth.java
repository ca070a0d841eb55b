/*
 * Signs a user up or in against the account endpoints and, when the reply reports success, records
 * the session in the "login" shared preferences. Each public method adds the credentials as
 * "user-id" and "param" headers to the one ApiRequest built in the constructor and sends a GET. A
 * reply that arrives as a success goes through handleAuthResult, which parses it, stores the
 * session and tells the listener. A request error goes straight to the listener's onError.
 */
package com.nordano.android.util.user;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.OptIn;
import androidx.media3.common.util.UnstableApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordano.android.activity.AllActivity;
import com.nordano.android.activity.GenrePickerActivity;
import com.nordano.android.activity.InfoActivity;
import com.nordano.android.activity.BarcodeScanActivity;
import com.nordano.android.activity.SearchActivity;
import com.nordano.android.activity.VideoPlayerActivity;
import com.nordano.android.fragment.GenreFeedFragment;
import com.nordano.android.util.AppHelper;
import com.nordano.android.util.download.SystemDownloader;
import com.nordano.android.util.networkrequest.ApiRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Objects;

public class AccountAuth {
    /**
     * onResult gets the HTTP code and the parsed "success" flag for every reply that reached
     * handleAuthResult; onError gets the code and body of a failed request.
     */
    public interface AccountAuthListener {
        void onResult(int code, boolean success);
        void onError(int code, String message);
    }

    private final Context context;
    private final ApiRequest request;
    private final AccountAuthListener listener;

    /**
     * The context must be an Activity because it is cast for ApiRequest; any other Context throws
     * ClassCastException here. The listener may be null, since every callback checks for that.
     */
    @OptIn(markerClass = UnstableApi.class)
    public AccountAuth(Context context, AccountAuthListener listener) {
        this.context = context;
        this.listener = listener;

        // x-api-key is assembled from parts kept in several classes
        String apiKey = VideoPlayerActivity.playerKey +
                BarcodeScanActivity.sessionKey +
                InfoActivity.sessionKey +
                GenreFeedFragment.apiKey +
                SystemDownloader.legacyKey +
                AllActivity.apiKeyPart +
                AppHelper.updateUrl +
                SearchActivity.apiKeySegmentB +
                GenrePickerActivity.pickerCode +
                SearchActivity.apiKeySegmentA;
        this.request = new ApiRequest((Activity) context)
                .addHeader("x-api-key", apiKey);
    }

    /**
     * A missing "success" key makes requireNonNull throw. The flag is true only when its string
     * form reads "true", ignoring case, so a JSON true passes while 1 or "yes" count as failure.
     * On success the string form of the "response" value is kept under "bin", the type and email
     * are stored, "status" becomes "yes" and "pick_genres" is reset to "no". The listener hears
     * the result whether or not login succeeded.
     */
    private void handleAuthResult(String type, String email, int code,  String json) {
        Type mapType = new TypeToken<HashMap<String, Object>>() {}.getType();
        HashMap<String, Object> object = new Gson().fromJson(json, mapType);
        boolean loginSuccess = Boolean.parseBoolean(Objects.requireNonNull(object.get("success")).toString());

        if (loginSuccess) {
            String binJson = Objects.requireNonNull(object.get("response")).toString();

            SharedPreferences.Editor editor = context
                    .getSharedPreferences("login", Context.MODE_PRIVATE)
                    .edit()
                    .putString("status", "yes")
                    .putString("pick_genres", "no")
                    .putString("type", type)
                    .putString("bin", binJson)
                    .putString("userEmail", email);

            // apply writes to disk asynchronously, but readers in this process see the new values
            // at once, so the listener below can already read them.
            editor.apply();
        }

        if (listener != null)
            listener.onResult(code, loginSuccess);
    }

    /**
     * A successful creation is stored exactly like a login, with type "email", so the user is
     * signed in right away.
     */
    public void registerEmail(String email, String password) {
        String url = "https://streaming.example/api/app/acc/email/create/";
        request.addHeader("user-id", email).addHeader("param", password)
                .execute("GET", url, new ApiRequest.Listener() {
            @Override
            public void onError(int code, String response) {
                if (listener != null)
                    listener.onError(code, response);
            }

            @Override
            public void onSuccess(int code, String response) {
                handleAuthResult("email", email, code, response);
            }
        });
    }

    public void loginWithEmail(String email, String password) {
        String url = "https://streaming.example/api/app/acc/email/login/";
        request.addHeader("user-id", email).addHeader("param", password)
                .execute("GET", url, new ApiRequest.Listener() {
                    @Override
                    public void onError(int code, String response) {
                        if (listener != null)
                            listener.onError(code, response);
                    }

                    @Override
                    public void onSuccess(int code, String response) {
                        handleAuthResult("email", email, code, response);
                    }
                });
    }

    /**
     * The Google token goes in the "param" header where the email methods send the password, and
     * success is stored with type "google".
     */
    public void loginWithGoogle(String email, String token) {
        String url = "https://streaming.example/api/app/acc/googleauth/";
        request.addHeader("user-id", email).addHeader("param", token).execute("GET", url, new ApiRequest.Listener() {
            @Override
            public void onError(int code, String response) {
                if (listener != null)
                    listener.onError(code, response);
            }

            @Override
            public void onSuccess(int code, String response) {
                handleAuthResult("google", email, code, response);
            }
        });
    }
}
