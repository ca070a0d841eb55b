/*
 * The info page, subtitle and partner endpoints (see Backend): a title's web page, the tidy
 * service that turns a posted page into the info the app shows, the OpenSubtitles search and the
 * partner map. Answers are computed from the request and from stubs/server/data.json.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class InfoPageEndpoints {

  public static final String TIDY_INFO = "www.media-app.example/api/app/tidy/info/imdb/";
  public static final String SUBTITLES = "rest.opensubtitles.org";
  public static final String PARTNER_ONE = Backend.API + "/api/app/activity/partner_one/";

  private static final Gson GSON = new Gson();
  private static final Pattern H1 = Pattern.compile("<h1>(.*?)</h1>");

  private InfoPageEndpoints() {
  }

  static void register(Map<String, HttpHandler> routes) {
    for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
      routes.put(Backend.link(t).substring("https://".length()), ex -> Backend.send(ex, 200, page(t)));
      String name = String.valueOf(t.get("title"));
      routes.put(SUBTITLES + "/search/query-" + name, InfoPageEndpoints::subtitles);
      for (Map<String, Object> s : rows(t, "seasons")) {
        for (Map<String, Object> e : rows(s, "episodes")) {
          String ep = "/search/episode-" + num(e.get("episode"));
          routes.put(SUBTITLES + ep + "/query-" + name, InfoPageEndpoints::subtitles);
          routes.put(SUBTITLES + ep + "/query-" + name + "/season-" + num(s.get("season")),
              InfoPageEndpoints::subtitles);
        }
      }
    }
    routes.put(TIDY_INFO, ex -> {
      Map<String, Object> info = tidy(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      Backend.send(ex, info == null ? 404 : 200, info == null ? "{\"error\":\"no title in page\"}" : GSON.toJson(info));
    });
    routes.put(PARTNER_ONE, ex -> Backend.send(ex, 200, GSON.toJson(Backend.data().get("partners"))));
  }

  /** A title's web page, as the site serves it. */
  static String page(Map<String, Object> t) {
    return "<html><head><title>" + t.get("title") + " (" + t.get("year") + ")</title></head><body><h1>"
        + t.get("title") + "</h1><p>" + t.get("story") + "</p></body></html>";
  }

  /** The info the tidy service reads off a posted page: null when the page names no known title. */
  public static Map<String, Object> tidy(String html) {
    Matcher m = H1.matcher(html);
    Map<String, Object> t = m.find() ? byName(m.group(1)) : null;
    if (t == null) {
      return null;
    }
    boolean series = "tv".equals(t.get("type"));
    Map<String, Object> more = detail(t);
    Map<String, Object> info = new LinkedHashMap<>();
    info.put("title", t.get("title"));
    info.put("poster", t.get("poster"));
    info.put("genre", String.join(", ", strings(t.get("genre"))));
    info.put("story", t.get("story"));
    info.put("category", series ? "TV Series" : "Movie");
    info.put("isSeries", String.valueOf(series));
    info.put("year", t.get("year"));
    info.put("country", more.getOrDefault("country", ""));
    info.put("credits", more.getOrDefault("credits", List.of()));
    if (series) {
      int episodes = 0;
      for (Map<String, Object> s : rows(t, "seasons")) {
        episodes += rows(s, "episodes").size();
      }
      info.put("seasons_count", String.valueOf(rows(t, "seasons").size()));
      info.put("episodes_count", String.valueOf(episodes));
    } else {
      info.put("duration", more.getOrDefault("duration", ""));
    }
    return info;
  }

  /**
   * OpenSubtitles search: /search/[episode-E/]query-NAME[/season-S]. Each known subtitle of the
   * title, once for a movie and once per matching episode of a series.
   */
  private static void subtitles(HttpExchange ex) throws IOException {
    Map<String, String> parts = new LinkedHashMap<>();
    for (String part : ex.getRequestURI().getPath().substring("/search/".length()).split("/")) {
      parts.put(part.substring(0, part.indexOf('-')), part.substring(part.indexOf('-') + 1));
    }
    Map<String, Object> t = byName(parts.get("query"));
    List<Map<String, Object>> rows = new ArrayList<>();
    for (Map<String, Object> sub : rows(detail(t), "subtitles")) {
      if (!"tv".equals(t.get("type"))) {
        rows.add(subtitle(t, sub, null, null));
      }
      for (Map<String, Object> s : rows(t, "seasons")) {
        for (Map<String, Object> e : rows(s, "episodes")) {
          if ((parts.get("season") == null || parts.get("season").equals(num(s.get("season"))))
              && (parts.get("episode") == null || parts.get("episode").equals(num(e.get("episode"))))) {
            rows.add(subtitle(t, sub, num(s.get("season")), num(e.get("episode"))));
          }
        }
      }
    }
    Backend.send(ex, 200, GSON.toJson(rows));
  }

  private static Map<String, Object> subtitle(Map<String, Object> t, Map<String, Object> sub, String season,
      String episode) {
    String name = String.valueOf(t.get("title")).replace(' ', '.')
        + (season == null ? "." + t.get("year") : String.format(".S%02dE%02d", Integer.parseInt(season),
            Integer.parseInt(episode)));
    // Each row holds only some of the fields that a real OpenSubtitles REST search row carries; in
    // this stub there is no download link such as SubDownloadLink.
    Map<String, Object> row = new LinkedHashMap<>();
    row.put("SubFileName", name + "." + sub.get("lang") + "." + sub.get("format"));
    row.put("LanguageName", sub.get("lang"));
    row.put("SubFormat", sub.get("format"));
    row.put("MovieKind", season == null ? "movie" : "episode");
    row.put("SeriesSeason", season == null ? "0" : season);
    row.put("SeriesEpisode", episode == null ? "0" : episode);
    row.put("SubDownloadsCnt", sub.get("downloads"));
    return row;
  }

  private static Map<String, Object> byName(String name) {
    for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
      if (String.valueOf(t.get("title")).equalsIgnoreCase(name)) {
        return t;
      }
    }
    return null;
  }

  /** The title's entry in "titleDetails" (country, duration, credits, subtitles). */
  @SuppressWarnings("unchecked")
  private static Map<String, Object> detail(Map<String, Object> t) {
    Map<String, Object> details = (Map<String, Object>) Backend.data().getOrDefault("titleDetails", Map.of());
    return (Map<String, Object>) details.getOrDefault(String.valueOf(t.get("id")), Map.of());
  }

  /** The maps listed under key, without adding the key to the data when it is absent. */
  @SuppressWarnings("unchecked")
  private static List<Map<String, Object>> rows(Map<String, Object> m, String key) {
    return (List<Map<String, Object>>) m.getOrDefault(key, List.of());
  }

  private static List<String> strings(Object v) {
    List<String> out = new ArrayList<>();
    if (v instanceof List) {
      for (Object o : (List<?>) v) {
        out.add(String.valueOf(o));
      }
    } else if (v != null) {
      out.add(String.valueOf(v));
    }
    return out;
  }

  /** A number from the data file (Gson reads it as 1.0) as the app writes it: "1". */
  private static String num(Object v) {
    return v instanceof Number ? String.valueOf(((Number) v).intValue()) : String.valueOf(v);
  }
}
