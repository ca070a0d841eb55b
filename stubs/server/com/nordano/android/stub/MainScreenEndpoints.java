/*
 * The main screen's lists, kept per bin (the account key the app sends as the "bin" header):
 * the watchlist (data "watchlists": title ids, or the fields the app sent for a title the data
 * file does not hold) and the continue-watching list (data "progress": entries as the app sent
 * them). Adds and removes change the in-memory data, so later requests see them. A request
 * without a bin is refused.
 */
package com.nordano.android.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class MainScreenEndpoints {

  private static final Gson GSON = new Gson();
  private static final String BIN = Backend.API + "/api/app/bin/v3/";

  /** The headers ContinueWatching.add sends, by the key the app reads back. */
  private static final Map<String, String> CW_FIELDS = new LinkedHashMap<>();

  static {
    for (String f : new String[] {"url", "title", "poster", "type", "year", "duration", "position", "episode",
        "season"}) {
      CW_FIELDS.put(f, f);
    }
    CW_FIELDS.put("type_cw", "type-cw");
  }

  private MainScreenEndpoints() {
  }

  static void register(Map<String, HttpHandler> routes) {
    routes.put(BIN + "watchlist/get/", ex -> withBin(ex, "watchlists", list -> {
      List<Map<String, Object>> rows = new ArrayList<>();
      for (Object e : list) {
        rows.add(watchlistRow(e));
      }
      Backend.send(ex, 200, GSON.toJson(rows));
    }));
    routes.put(BIN + "watchlist/contains/", ex -> withBin(ex, "watchlists",
        list -> Backend.send(ex, 200, String.valueOf(indexOf(list, Backend.header(ex, "url")) >= 0))));
    routes.put(BIN + "watchlist/add/", ex -> withBin(ex, "watchlists", list -> {
      String url = Backend.header(ex, "url");
      if (url == null || url.isEmpty()) {
        Backend.send(ex, 400, "{\"success\":false,\"response\":\"url missing\"}");
        return;
      }
      if (indexOf(list, url) < 0) {
        list.add(watchlistEntry(ex, url));
      }
      Backend.send(ex, 200, "{\"success\":true}");
    }));
    routes.put(BIN + "watchlist/remove/", ex -> withBin(ex, "watchlists", list -> remove(ex, list)));

    routes.put(BIN + "cw/get/", ex -> withBin(ex, "progress", list -> Backend.send(ex, 200, GSON.toJson(list))));
    routes.put(BIN + "cw/add/", ex -> withBin(ex, "progress", list -> {
      String url = Backend.header(ex, "url");
      if (url == null) {
        Backend.send(ex, 400, "{\"success\":false,\"response\":\"url missing\"}");
        return;
      }
      Map<String, Object> entry = new LinkedHashMap<>();
      for (Map.Entry<String, String> f : CW_FIELDS.entrySet()) {
        String v = Backend.header(ex, f.getValue());
        if (v != null) {
          entry.put(f.getKey(), v);
        }
      }
      // The latest progress of a title replaces the earlier one and comes first.
      int at = indexOf(list, url);
      if (at >= 0) {
        list.remove(at);
      }
      list.add(0, entry);
      Backend.send(ex, 200, "{\"success\":true}");
    }));
    routes.put(BIN + "cw/remove/", ex -> withBin(ex, "progress", list -> remove(ex, list)));
  }

  private interface BinHandler {
    void handle(List<Object> list) throws IOException;
  }

  /** Runs the handler on the bin's list in the given data map, or refuses a request without a bin. */
  @SuppressWarnings("unchecked")
  private static void withBin(HttpExchange ex, String store, BinHandler handler) throws IOException {
    String bin = Backend.header(ex, "bin");
    if (bin == null || bin.isEmpty()) {
      Backend.send(ex, 401, "{\"success\":false,\"response\":\"bin missing\"}");
      return;
    }
    Map<String, Object> byBin = (Map<String, Object>) Backend.data().computeIfAbsent(store,
        k -> new LinkedHashMap<String, Object>());
    List<Object> list;
    synchronized (byBin) {
      list = (List<Object>) byBin.computeIfAbsent(bin, k -> new ArrayList<>());
    }
    synchronized (list) {
      handler.handle(list);
    }
  }

  private static void remove(HttpExchange ex, List<Object> list) throws IOException {
    int at = indexOf(list, Backend.header(ex, "url"));
    if (at < 0) {
      Backend.send(ex, 404, "{\"success\":false,\"response\":\"not listed\"}");
      return;
    }
    list.remove(at);
    Backend.send(ex, 200, "{\"success\":true}");
  }

  private static int indexOf(List<Object> list, String url) {
    for (int i = 0; url != null && i < list.size(); i++) {
      if (url.equals(watchlistRow(list.get(i)).get("url"))) {
        return i;
      }
    }
    return -1;
  }

  /** A title of the data file is kept by its id (as the data file lists them), any other as sent. */
  private static Object watchlistEntry(HttpExchange ex, String url) {
    for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
      if (url.equals(Backend.link(t))) {
        return t.get("id");
      }
    }
    Map<String, Object> entry = new LinkedHashMap<>();
    for (String f : new String[] {"url", "poster", "title", "type", "year"}) {
      entry.put(f, Objects.toString(Backend.header(ex, f), ""));
    }
    return entry;
  }

  /** An entry as the app reads it: a title id of the data file becomes that title's row. */
  @SuppressWarnings("unchecked")
  private static Map<String, Object> watchlistRow(Object entry) {
    if (entry instanceof Map) {
      return (Map<String, Object>) entry;
    }
    for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
      if (String.valueOf(entry).equals(t.get("id"))) {
        Map<String, Object> row = Backend.row(t);
        row.remove("link");
        return row;
      }
    }
    return Map.of("url", String.valueOf(entry));
  }
}
