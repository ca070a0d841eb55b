/*
 * Stand-in for search: the film site's result pages (media.example/search/<slug>/page/<n>/), the
 * back end's tidy step that turns a result page into rows (a ttl lookup of pages tidied before,
 * and the POST of a page's HTML), and the QR lookup. Answers come from the request and data.json.
 */
package com.nordano.android.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchEndpoints {

  /** Titles on one result page of the film site. */
  static final int PAGE_SIZE = 2;

  private static final Gson GSON = new Gson();
  private static final Pattern PAGE = Pattern.compile("^/search/([^/]+)/page/(\\d+)/?$");
  private static final Pattern ITEM = Pattern.compile("<div class=\"item\"><a href=\"([^\"]*)\">"
      + "<img src=\"([^\"]*)\"><h3>([^<]*)</h3><span class=\"type\">([^<]*)</span>"
      + "<span class=\"year\">([^<]*)</span></a></div>");

  private SearchEndpoints() {
  }

  static void register(Map<String, HttpHandler> routes) {
    routes.put(Backend.MEDIA + "/search/*", SearchEndpoints::resultPage);
    routes.put(Backend.API + "/api/app/tidy/flix/search/ttl/", ex -> {
      Object rows = tidied().get(Backend.header(ex, "id"));
      if (rows == null) {
        Backend.send(ex, 404, "not tidied yet");
      } else {
        Backend.send(ex, 200, GSON.toJson(rows));
      }
    });
    routes.put(Backend.API + "/api/app/tidy/flix/search/", ex -> {
      String id = Backend.header(ex, "id");
      if (!"POST".equals(ex.getRequestMethod()) || id == null) {
        Backend.send(ex, 400, "a page to tidy is posted with its id");
        return;
      }
      List<Map<String, Object>> rows = rowsOf(new String(ex.getRequestBody().readAllBytes(),
          StandardCharsets.UTF_8));
      tidied().put(id, rows);
      Backend.send(ex, 200, GSON.toJson(rows));
    });
    routes.put(Backend.API + "/api/app/qr/", ex -> {
      String path = Backend.header(ex, "qr");
      for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
        if (Backend.link(t).equals("https://" + Backend.MEDIA + path)) {
          Backend.send(ex, 200, Backend.link(t));
          return;
        }
      }
      Backend.send(ex, 404, "no title for this code");
    });
  }

  /** The slug of a text as the film site writes it in its search paths. */
  static String slug(String text) {
    return text.trim().toLowerCase().replaceAll("[^\\p{L}\\p{N}]+", "-").replaceAll("^-+|-+$", "");
  }

  /** The titles whose slug holds the searched slug, PAGE_SIZE to a page; a page past the end lists none. */
  private static void resultPage(HttpExchange ex) throws IOException {
    Matcher m = PAGE.matcher(ex.getRequestURI().getPath());
    if (!m.matches()) {
      Backend.send(ex, 404, "no such page");
      return;
    }
    List<Map<String, Object>> found = new ArrayList<>();
    for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
      if (slug(String.valueOf(t.get("title"))).contains(m.group(1))) {
        found.add(t);
      }
    }
    int from = (Integer.parseInt(m.group(2)) - 1) * PAGE_SIZE;
    StringBuilder html = new StringBuilder("<html><body><div class=\"results\">");
    for (int i = Math.max(from, 0); i < Math.min(from + PAGE_SIZE, found.size()); i++) {
      Map<String, Object> t = found.get(i);
      html.append("<div class=\"item\"><a href=\"").append(Backend.link(t)).append("\"><img src=\"")
          .append(t.get("poster")).append("\"><h3>").append(t.get("title"))
          .append("</h3><span class=\"type\">").append(t.get("type"))
          .append("</span><span class=\"year\">").append(t.get("year")).append("</span></a></div>");
    }
    Backend.send(ex, 200, html.append("</div></body></html>").toString());
  }

  /** The rows a result page lists, read off its HTML. */
  private static List<Map<String, Object>> rowsOf(String html) {
    List<Map<String, Object>> rows = new ArrayList<>();
    Matcher m = ITEM.matcher(html);
    while (m.find()) {
      Map<String, Object> r = new LinkedHashMap<>();
      r.put("link", m.group(1));
      r.put("poster", m.group(2));
      r.put("title", m.group(3));
      r.put("type", m.group(4));
      r.put("year", m.group(5));
      rows.add(r);
    }
    return rows;
  }

  /** Pages tidied so far, by the page address the app sent as id. */
  @SuppressWarnings("unchecked")
  static Map<String, Object> tidied() {
    return (Map<String, Object>) Backend.data().computeIfAbsent("tidiedSearchPages", k -> new ConcurrentHashMap<>());
  }
}
