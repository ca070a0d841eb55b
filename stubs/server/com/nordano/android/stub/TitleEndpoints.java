/*
 * The title page, its seasons, episodes and sources, the streams they resolve to and the media
 * files behind them (see Backend). Every answer is computed from the request and the titles in
 * data.json: a title page URL is https://media.example/title/{id}/, and its seasons, episodes,
 * sources and embeds hang below it. A title marked "ttl": false is not cached, so the ttl lookup
 * fails and the app falls back to posting the page's HTML. A source marked "offline": true names
 * a stream that is gone.
 */
package com.nordano.android.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class TitleEndpoints {

  static final String STREAMING = "streaming.example";
  static final String FLIX = Backend.API + "/api/app/tidy/flix/";
  /** Length of every stream: long enough that a resumed position is neither near the start nor the end. */
  static final int STREAM_SECONDS = 400;
  private static final int SAMPLE_RATE = 4000;
  private static final Gson GSON = new Gson();
  private static final Pattern PAGE = Pattern.compile(
      "https://" + Pattern.quote(Backend.MEDIA) + "/title/([^/]+)/(?:(seasons|servers)/|season/(\\d+)/(?:episode/(\\d+)/)?)?");
  private static final Pattern PAGE_ID = Pattern.compile("data-title-id=\"([^\"]+)\"");

  private TitleEndpoints() {
  }

  static void register(Map<String, HttpHandler> routes) {
    routes.put(FLIX + "info/ttl/", ex -> {
      Map<String, Object> t = title(Backend.header(ex, "id"));
      if (t == null || Boolean.FALSE.equals(t.get("ttl"))) {
        Backend.send(ex, 404, t == null ? "unknown title" : "not cached");
      } else {
        Backend.send(ex, 200, GSON.toJson(info(t)));
      }
    });
    // The fallback: the app posts the title page's HTML, and the details are read off it.
    routes.put(FLIX + "info/", ex -> {
      Matcher m = PAGE_ID.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      Map<String, Object> t = m.find() ? title("https://" + Backend.MEDIA + "/title/" + m.group(1) + "/") : null;
      Backend.send(ex, t == null ? 422 : 200, t == null ? "no title in page" : GSON.toJson(info(t)));
    });
    routes.put(FLIX + "info/season/ttl/", ex -> list(ex, TitleEndpoints::seasons));
    routes.put(FLIX + "info/episode/ttl/", ex -> list(ex, TitleEndpoints::episodes));
    routes.put(FLIX + "info/server_movie/ttl/", ex -> list(ex, TitleEndpoints::movieSources));
    routes.put(FLIX + "info/server_tv/ttl/", ex -> list(ex, TitleEndpoints::episodeSources));
    routes.put(FLIX + "hls/ttl/", ex -> {
      Map<String, Object> s = source(Backend.header(ex, "hlsId"));
      if (s == null) {
        Backend.send(ex, 404, "unknown source");
        return;
      }
      Map<String, String> stream = new LinkedHashMap<>();
      stream.put("referer", embed(s));
      stream.put("hls", "https://" + STREAMING + "/stream/" + s.get("hlsId") + ".wav");
      stream.put("vtt", GSON.toJson(List.of("https://" + STREAMING + "/subs/" + s.get("hlsId") + "_eng.vtt",
          "https://" + STREAMING + "/subs/" + s.get("hlsId") + "_nor.vtt")));
      Backend.send(ex, 200, GSON.toJson(stream));
    });
    for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
      String id = String.valueOf(t.get("id"));
      routes.put(Backend.MEDIA + "/title/" + id + "/", ex -> Backend.send(ex, 200, page(t)));
      routes.putIfAbsent(Backend.MEDIA + "/posters/" + id + ".png", ex -> sendBytes(ex, "image/png", poster()));
      for (Map<String, Object> s : allSources(t)) {
        String path = "/stream/" + s.get("hlsId") + ".wav";
        routes.put(STREAMING + path, ex -> stream(ex, s));
        for (String lang : List.of("eng", "nor")) {
          routes.put(STREAMING + "/subs/" + s.get("hlsId") + "_" + lang + ".vtt", ex -> sendBytes(ex, "text/vtt",
              ("WEBVTT\n\n00:00:01.000 --> 00:00:04.000\n" + t.get("title") + " (" + lang + ")\n")
                  .getBytes(StandardCharsets.UTF_8)));
        }
      }
    }
  }

  /** The last request for a stream: its path and the Referer and User-Agent it carried. */
  @SuppressWarnings("unchecked")
  public static Map<String, String> lastStreamRequest() {
    return (Map<String, String>) Backend.data().get("lastStreamRequest");
  }

  private static void stream(HttpExchange ex, Map<String, Object> s) throws IOException {
    Map<String, String> seen = new LinkedHashMap<>();
    seen.put("path", ex.getRequestURI().getPath());
    seen.put("Referer", String.valueOf(Backend.header(ex, "Referer")));
    seen.put("User-Agent", String.valueOf(Backend.header(ex, "User-Agent")));
    Backend.data().put("lastStreamRequest", seen);
    if (Boolean.TRUE.equals(s.get("offline"))) {
      Backend.send(ex, 404, "stream gone");
    } else {
      sendBytes(ex, "audio/wav", wav());
    }
  }

  interface Lister {
    List<Map<String, String>> rows(Map<String, Object> title, Matcher url);
  }

  /** A list answer for the page URL in the "id" header; 404 when it names nothing. */
  private static void list(HttpExchange ex, Lister lister) throws IOException {
    String id = Backend.header(ex, "id");
    Matcher m = id == null ? null : PAGE.matcher(id);
    Map<String, Object> t = m != null && m.matches() ? title(id) : null;
    List<Map<String, String>> rows = t == null ? null : lister.rows(t, m);
    if (rows == null) {
      Backend.send(ex, 404, "nothing at " + id);
    } else {
      Backend.send(ex, 200, GSON.toJson(rows));
    }
  }

  /** The title whose page (or a page below it) the URL names. */
  static Map<String, Object> title(String url) {
    Matcher m = url == null ? null : PAGE.matcher(url);
    if (m == null || !m.matches()) {
      return null;
    }
    for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
      if (m.group(1).equals(t.get("id"))) {
        return t;
      }
    }
    return null;
  }

  /** The details a title page shows, as FlixInfoRequest INFO answers them (all strings). */
  static Map<String, String> info(Map<String, Object> t) {
    boolean tv = "tv".equals(t.get("type"));
    String base = Backend.link(t);
    Map<String, String> r = new LinkedHashMap<>();
    r.put("title", String.valueOf(t.get("title")));
    r.put("poster", String.valueOf(t.get("poster")));
    r.put("genre", String.join(", ", genres(t)));
    r.put("story", String.valueOf(t.get("story")));
    r.put("type", tv ? "TV" : "Movie");
    r.put("year", String.valueOf(t.get("year")));
    for (String key : List.of("country", "quality", "actor", "production")) {
      r.put(key, String.valueOf(t.getOrDefault(key, "")));
    }
    r.put("imdb", String.valueOf(t.getOrDefault("rating", "")));
    if (tv) {
      r.put("request_season", base + "seasons/");
    } else {
      r.put("duration", String.valueOf(t.getOrDefault("duration", "")));
      r.put("request_server_movie", base + "servers/");
    }
    return r;
  }

  private static List<String> genres(Map<String, Object> t) {
    List<String> g = new ArrayList<>();
    for (Object o : Backend.list(t, "genre")) {
      g.add(String.valueOf(o));
    }
    return g;
  }

  private static List<Map<String, String>> seasons(Map<String, Object> t, Matcher url) {
    if (!"seasons".equals(url.group(2))) {
      return null;
    }
    List<Map<String, String>> rows = new ArrayList<>();
    for (Map<String, Object> s : Backend.maps(t, "seasons")) {
      int n = num(s.get("season"));
      rows.add(Map.of("season", "Season " + n, "request_episode", Backend.link(t) + "season/" + n + "/"));
    }
    return rows;
  }

  private static List<Map<String, String>> episodes(Map<String, Object> t, Matcher url) {
    Map<String, Object> season = url.group(3) == null || url.group(4) != null ? null
        : find(Backend.maps(t, "seasons"), "season", Integer.parseInt(url.group(3)));
    if (season == null) {
      return null;
    }
    List<Map<String, String>> rows = new ArrayList<>();
    for (Map<String, Object> e : Backend.maps(season, "episodes")) {
      int n = num(e.get("episode"));
      Map<String, String> r = new LinkedHashMap<>();
      r.put("number", "Episode " + n);
      r.put("name", String.valueOf(e.get("title")));
      r.put("poster", String.valueOf(t.get("poster")));
      r.put("request_server_tv", Backend.link(t) + "season/" + url.group(3) + "/episode/" + n + "/");
      rows.add(r);
    }
    return rows;
  }

  private static List<Map<String, String>> movieSources(Map<String, Object> t, Matcher url) {
    return "servers".equals(url.group(2)) && !"tv".equals(t.get("type")) ? sourceRows(Backend.maps(t, "sources")) : null;
  }

  private static List<Map<String, String>> episodeSources(Map<String, Object> t, Matcher url) {
    Map<String, Object> e = episode(t, url);
    return e == null ? null : sourceRows(List.of(e));
  }

  private static Map<String, Object> episode(Map<String, Object> t, Matcher url) {
    if (url.group(4) == null) {
      return null;
    }
    Map<String, Object> season = find(Backend.maps(t, "seasons"), "season", Integer.parseInt(url.group(3)));
    return season == null ? null : find(Backend.maps(season, "episodes"), "episode", Integer.parseInt(url.group(4)));
  }

  /** Source rows as SourceSheet reads them; the first source that is not offline is the suggested one. */
  private static List<Map<String, String>> sourceRows(List<Map<String, Object>> sources) {
    List<Map<String, String>> rows = new ArrayList<>();
    for (Map<String, Object> s : sources) {
      Map<String, String> r = new LinkedHashMap<>();
      r.put("name", String.valueOf(s.getOrDefault("name", "Server A")));
      r.put("is_suggested", String.valueOf(rows.isEmpty() && !Boolean.TRUE.equals(s.get("offline"))));
      r.put("request_hls", embed(s));
      r.put("user_agent", "NordaNoStub/1.0");
      r.put("extensions_hls", GSON.toJson(List.of(".wav")));
      rows.add(r);
    }
    return rows;
  }

  private static String embed(Map<String, Object> s) {
    return "https://" + Backend.MEDIA + "/embed/" + s.get("hlsId") + "/";
  }

  /** The source (a movie source or an episode) whose embed page is the hlsId asked for. */
  static Map<String, Object> source(String hlsId) {
    for (Map<String, Object> t : Backend.maps(Backend.data(), "titles")) {
      for (Map<String, Object> s : allSources(t)) {
        if (embed(s).equals(hlsId)) {
          return s;
        }
      }
    }
    return null;
  }

  private static List<Map<String, Object>> allSources(Map<String, Object> t) {
    List<Map<String, Object>> all = new ArrayList<>(Backend.maps(t, "sources"));
    for (Map<String, Object> season : Backend.maps(t, "seasons")) {
      for (Map<String, Object> e : Backend.maps(season, "episodes")) {
        if (!all.contains(e)) {
          all.add(e);
        }
      }
    }
    return all;
  }

  private static Map<String, Object> find(List<Map<String, Object>> rows, String key, int n) {
    for (Map<String, Object> r : rows) {
      if (num(r.get(key)) == n) {
        return r;
      }
    }
    return null;
  }

  private static int num(Object o) {
    return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
  }

  /** The title's page as a site would serve it; the fallback reads the id back off it. */
  private static String page(Map<String, Object> t) {
    return "<!doctype html><html><head><title>" + t.get("title") + "</title></head><body>"
        + "<article data-title-id=\"" + t.get("id") + "\"><h1>" + t.get("title") + "</h1><p>" + t.get("story")
        + "</p></article></body></html>";
  }

  /**
   * A 4 kHz mono A-law WAV of STREAM_SECONDS (a quiet square wave), written on first use. A-law
   * needs a decoder, which the host has none of, so a player plays it by the clock alone.
   */
  static synchronized byte[] wav() {
    byte[] cached = (byte[]) System.getProperties().get("nordano.stub.wav");
    if (cached != null) {
      return cached;
    }
    int samples = SAMPLE_RATE * STREAM_SECONDS;
    ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
    b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVE".getBytes(StandardCharsets.US_ASCII));
    b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 6).putShort((short) 1)
        .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE).putShort((short) 1).putShort((short) 8);
    b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
    for (int i = 0; i < samples; i++) {
      b.put((byte) ((i / 5) % 2 == 0 ? 0xD5 : 0x55));
    }
    System.getProperties().put("nordano.stub.wav", b.array());
    return b.array();
  }

  /** A small poster: a 60x90 PNG in two colours. */
  static byte[] poster() throws IOException {
    BufferedImage img = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 90; y++) {
      for (int x = 0; x < 60; x++) {
        img.setRGB(x, y, y < 45 ? 0x2A4D69 : 0xE8D5B7);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(img, "png", out);
    return out.toByteArray();
  }

  static void sendBytes(HttpExchange ex, String type, byte[] bytes) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
