/*
 * Stand-in for the app's back end (see README, "Stand-ins"): the endpoints the app calls, each
 * computing its answer from the request and from the data in stubs/server/data.json. State that
 * requests change (accounts, watchlists, progress, premium bins) lives in memory for the JVM.
 */
package com.nordano.android.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public final class Backend {

  /** Hosts the app names; api.stub.test is the one its API settings point at. */
  public static final String API = "api.stub.test";

  private static final String DATA_KEY = "nordano.stub.data";

  private Backend() {
  }

  /** The data file, read once for the JVM; handlers change it in place (JDK types only). */
  @SuppressWarnings("unchecked")
  static Map<String, Object> data() {
    java.util.Properties p = System.getProperties();
    synchronized (p) {
      if (!p.containsKey(DATA_KEY)) {
        try {
          String text = new String(Files.readAllBytes(Paths.get(System.getProperty("netstub.data"))),
              StandardCharsets.UTF_8);
          p.put(DATA_KEY, new com.google.gson.Gson().fromJson(text, Map.class));
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
      return (Map<String, Object>) p.get(DATA_KEY);
    }
  }

  static void register(Map<String, HttpHandler> routes) {
    data();
  }

  static JsonObject json(String text) {
    return JsonParser.parseString(text).getAsJsonObject();
  }
}
