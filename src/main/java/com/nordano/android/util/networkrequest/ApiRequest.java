/*
 * Collects a request's headers, content type and body through chained setters. execute() then
 * hands the object to HttpClientManager, which reads these values back through the getters. For
 * URLs on the configured API host, execute() first adds a header carrying a digest of the app's
 * signing certificate. The Listener receives the status code and the response text.
 */
package com.nordano.android.util.networkrequest;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import app.res.AppResources;

@Deprecated
public class ApiRequest {
    private final Activity activity;
    Object body = null;
    String contentType = "";
    HashMap<String, String> headers = new HashMap<>();

    public ApiRequest(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Object getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public ApiRequest setBody(String contentType, Object body) {
        this.body = body;
        this.contentType = contentType;
        return this;
    }

    public ApiRequest addHeader(String key, String value) {
        this.headers.put(key, value);
        return this;
    }

    public void execute(String method, String url, Listener listener) {
        if (url.contains("https://" + getActivity().getString(AppResources.StringIds.api_host))) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                Signature[] sigs = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                // Only the first signing certificate is hashed.
                md.update(sigs[0].toByteArray());
                byte[] digest = md.digest();
                StringBuilder signature = new StringBuilder();
                // Each digest byte becomes two uppercase hex digits followed by a colon. For
                // example, bytes 0xAB and 0x01 give "AB:01:", trimmed to "AB:01", and that text is
                // Base64-encoded into the header.
                for (byte b : digest) signature.append(String.format("%02X:", b));
                if (signature.length() > 0) signature.setLength(signature.length() - 1);
                headers.put("SHA-1", Base64.encodeToString(signature.toString().getBytes(), Base64.NO_WRAP));
            } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {}
        }

        HttpClientManager.getInstance().send(getActivity(), this, method, url, listener);
    }


    public interface Listener {
        void onSuccess(int statusCode, String result);

        void onError(int statusCode, String result);
    }

}
