/*
 * Accounts and premium plans: email register and sign-in, Google
 * sign-in, the premium plan flags and the purchase notice. Accounts live in data "accounts"; a
 * purchase notice is only recorded ("premiumRequests"): nothing here marks a bin premium.
 */
package com.nordano.android.stub;

import static com.nordano.android.stub.Backend.data;
import static com.nordano.android.stub.Backend.header;
import static com.nordano.android.stub.Backend.list;
import static com.nordano.android.stub.Backend.maps;
import static com.nordano.android.stub.Backend.send;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AccountEndpoints {

  /** The host AccountAuth names for its account calls. */
  public static final String ACCOUNTS = "streaming.example";

  private static final Gson GSON = new Gson();

  private AccountEndpoints() {
  }

  static void register(Map<String, HttpHandler> routes) {
    routes.put(ACCOUNTS + "/api/app/acc/email/create/", ex -> {
      String email = header(ex, "user-id");
      if (email == null || email.isEmpty() || find(email) != null) {
        answer(ex, false, "An account with this email already exists");
        return;
      }
      answer(ex, true, create(email, "email", "password", header(ex, "param")));
    });
    routes.put(ACCOUNTS + "/api/app/acc/email/login/", ex -> {
      Map<String, Object> account = find(header(ex, "user-id"));
      boolean ok = account != null && "email".equals(account.get("type"))
          && String.valueOf(account.get("password")).equals(header(ex, "param"));
      answer(ex, ok, ok ? account.get("bin") : "Wrong email or password");
    });
    // user-id carries the Google account's email and param its id: the first sign-in creates the
    // account, later ones must come from the same Google id.
    routes.put(ACCOUNTS + "/api/app/acc/googleauth/", ex -> {
      String email = header(ex, "user-id");
      String googleId = header(ex, "param");
      Map<String, Object> account = find(email);
      if (account == null && email != null && googleId != null && !googleId.isEmpty()) {
        answer(ex, true, create(email, "google", "googleId", googleId));
      } else if (account != null && "google".equals(account.get("type"))
          && String.valueOf(account.get("googleId")).equals(googleId)) {
        answer(ex, true, account.get("bin"));
      } else {
        answer(ex, false, "This email is linked to another sign-in");
      }
    });
    routes.put(Backend.API + "/api/app/activity/premium/",
        ex -> send(ex, 200, GSON.toJson(data().get("premiumOffer"))));
    // The purchase notice: recorded for a known account, refused for an unknown email.
    routes.put(Backend.API + "/api/app/premium/sendemail/", ex -> {
      Map<String, Object> account = find(header(ex, "email"));
      if (account == null) {
        send(ex, 404, "{\"success\":false}");
        return;
      }
      Map<String, Object> notice = new LinkedHashMap<>();
      notice.put("type", header(ex, "type"));
      notice.put("email", header(ex, "email"));
      notice.put("bin", account.get("bin"));
      list(data(), "premiumRequests").add(notice);
      send(ex, 200, "{\"success\":true}");
    });
  }

  /** The account of this email (letter case ignored), or null. */
  static Map<String, Object> find(String email) {
    for (Map<String, Object> a : maps(data(), "accounts")) {
      if (email != null && email.equalsIgnoreCase(String.valueOf(a.get("email")))) {
        return a;
      }
    }
    return null;
  }

  private static String create(String email, String type, String secretKey, String secret) {
    Map<String, Object> account = new LinkedHashMap<>();
    account.put("email", email);
    account.put("type", type);
    account.put(secretKey, secret);
    account.put("bin", "bin-" + Integer.toHexString((type + ":" + email.toLowerCase()).hashCode()));
    maps(data(), "accounts").add(account);
    return (String) account.get("bin");
  }

  private static void answer(HttpExchange ex, boolean success, Object response) throws IOException {
    Map<String, Object> body = new LinkedHashMap<>();
    body.put("success", success);
    body.put("response", response);
    send(ex, 200, GSON.toJson(body));
  }
}
