/*
 * Stand-in for the app's back end (see README, "Stand-ins"): the endpoints the app calls, each
 * computing its answer from the request and from the data in stubs/server/data.json. State that
 * requests change (accounts, watchlists, progress, premium bins) lives in memory for the JVM.
 */
package com.nordano.android.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Backend {

  /** The host that the app's API settings (base URL and host strings) name. */
  public static final String API = "api.stub.test";
  public static final String MEDIA = "media.example";

  private static final String DATA_KEY = "nordano.stub.data";
  private static final Gson GSON = new Gson();

  private Backend() {
  }

  /** The data file, read once for the JVM; handlers change it in place (JDK types only). */
  @SuppressWarnings("unchecked")
  public static Map<String, Object> data() {
    Properties p = System.getProperties();
    synchronized (p) {
      if (!p.containsKey(DATA_KEY)) {
        try {
          String text = new String(Files.readAllBytes(Paths.get(System.getProperty("netstub.data"))),
              StandardCharsets.UTF_8);
          p.put(DATA_KEY, GSON.fromJson(text, LinkedHashMap.class));
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
      return (Map<String, Object>) p.get(DATA_KEY);
    }
  }

  /** A test's own call: the premium check answers "true" for this bin from now on. */
  public static void makePremium(String bin) {
    list(data(), "premiumBins").add(bin);
  }

  @SuppressWarnings("unchecked")
  public static Map<String, Object> config() {
    return (Map<String, Object>) data().get("config");
  }

  static void register(Map<String, HttpHandler> routes) {
    data();
    routes.put(API + "/api/app/creds/", ex -> send(ex, 200, GSON.toJson(config())));
    routes.put(API + "/api/app/report/crash/", ex -> {
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      data().put("lastCrashReport", GSON.fromJson(body, LinkedHashMap.class));
      send(ex, 200, "{\"success\":true}");
    });
    routes.put(API + "/api/app/bin/v3/premium/get/", ex -> {
      String bin = header(ex, "bin");
      send(ex, 200, String.valueOf(bin != null && list(data(), "premiumBins").contains(bin)));
    });
    routes.put(MEDIA + "/api/app/categories/", ex -> {
      List<Object> rows = new ArrayList<>();
      for (Map<String, Object> c : maps(data(), "categories")) {
        rows.add(Map.of("id", c.get("id"), "label", c.get("label")));
      }
      send(ex, 200, GSON.toJson(rows));
    });
    routes.put(MEDIA + "/api/app/categories/category/",
        ex -> send(ex, 200, GSON.toJson(titleRows("categories", header(ex, "id")))));
    routes.put(API + "/api/app/genre/flix/",
        ex -> send(ex, 200, GSON.toJson(genreRows(header(ex, "genre")))));
    AccountEndpoints.register(routes);
    InfoPageEndpoints.register(routes);
    SearchEndpoints.register(routes);
    MainScreenEndpoints.register(routes);
    TitleEndpoints.register(routes);
  }

  /** A genre's titles, or, when the name is a category's label, that category's titles. */
  static List<Map<String, Object>> genreRows(String name) {
    for (Map<String, Object> c : maps(data(), "categories")) {
      if (String.valueOf(c.get("label")).equalsIgnoreCase(name)) {
        return titleRows("categories", String.valueOf(c.get("id")));
      }
    }
    return titleRows("genre", name);
  }

  /** The rows of every title whose field (a value or a list) holds the value asked for. */
  static List<Map<String, Object>> titleRows(String field, String value) {
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Map<String, Object> t : maps(data(), "titles")) {
      Object v = t.get(field);
      if (value != null && (value.equalsIgnoreCase(String.valueOf(v))
          || v instanceof List && ((List<?>) v).stream().anyMatch(e -> value.equalsIgnoreCase(String.valueOf(e))))) {
        rows.add(row(t));
      }
    }
    return rows;
  }

  /** A title as the app's poster lists read it. */
  static Map<String, Object> row(Map<String, Object> t) {
    Map<String, Object> r = new LinkedHashMap<>();
    r.put("link", link(t));
    r.put("url", link(t));
    r.put("poster", t.get("poster"));
    r.put("title", t.get("title"));
    r.put("type", t.get("type"));
    r.put("year", t.get("year"));
    return r;
  }

  static String link(Map<String, Object> t) {
    return "https://" + MEDIA + "/title/" + t.get("id") + "/";
  }

  static String header(HttpExchange ex, String name) {
    return ex.getRequestHeaders().getFirst(name);
  }

  static void send(HttpExchange ex, int code, String body) throws IOException {
    StubServer.send(ex, code, body);
  }

  @SuppressWarnings("unchecked")
  static List<Object> list(Map<String, Object> m, String key) {
    return (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<>());
  }

  @SuppressWarnings("unchecked")
  static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
    return (List<Map<String, Object>>) (List<?>) list(m, key);
  }
}
