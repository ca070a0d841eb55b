/*
 * Stand-in for the app's back end and the outside services it calls (see README, "Stand-ins").
 * An in-process HTTPS (443) and HTTP (80) server on a loopback address (netstub.ip, 127.0.0.1 by
 * default). The JVM hosts file that the build writes maps every host the app names to it, and the
 * trust store holds only this server's certificate, so nothing leaves the machine. Answers are computed from stubs/server/data.json and
 * from each request by the handlers that Backend registers.
 */
package com.nordano.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

  private static final String KEY = "nordano.stub.routes";

  private StubServer() {
  }

  /**
   * Routes by "host/path", shared by every Robolectric sandbox of this JVM (JDK types only): the
   * server is started once, on first use.
   */
  @SuppressWarnings("unchecked")
  public static Map<String, HttpHandler> routes() {
    Properties p = System.getProperties();
    synchronized (p) {
      if (!p.containsKey(KEY)) {
        p.put(KEY, start());
      }
      return (Map<String, HttpHandler>) p.get(KEY);
    }
  }

  /** Starts the server if needed and registers the back end's endpoints. */
  public static void ensureStarted() {
    Backend.register(routes());
  }

  public static void send(HttpExchange ex, int code, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", body.startsWith("{") || body.startsWith("[")
        ? "application/json" : "text/plain");
    ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, HttpHandler> start() {
    try {
      Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
      InetAddress lo = InetAddress.getByName(System.getProperty("netstub.ip", "127.0.0.1"));
      HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
      https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
      HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
      for (HttpServer s : List.of(https, http)) {
        s.createContext("/", ex -> {
          try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            HttpHandler h = routes.get(host + ex.getRequestURI().getPath());
            // A route whose key ends in "*" answers every path under it (pages named by a slug).
            for (Map.Entry<String, HttpHandler> r : routes.entrySet()) {
              String k = r.getKey();
              if (h == null && k.endsWith("*") && (host + ex.getRequestURI().getPath())
                  .startsWith(k.substring(0, k.length() - 1))) {
                h = r.getValue();
              }
            }
            if (h != null) {
              h.handle(ex);
            } else {
              send(ex, 404, "no route " + host + ex.getRequestURI().getPath());
            }
          } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e));
          }
        });
        s.setExecutor(Executors.newCachedThreadPool(r -> {
          Thread t = new Thread(r, "netstub");
          t.setDaemon(true);
          return t;
        }));
        s.start();
      }
      return routes;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * SunJSSE, set up with Conscrypt out of the provider list: Robolectric puts Conscrypt first,
   * and SunJSSE's static set-up breaks when it asks Conscrypt for EC parameters.
   */
  private static SSLContext serverSslContext() throws Exception {
    char[] pw = System.getProperty("netstub.pass").toCharArray();
    Provider c = Security.getProvider("Conscrypt");
    int pos = Arrays.asList(Security.getProviders()).indexOf(c) + 1;
    if (c != null) {
      Security.removeProvider("Conscrypt");
    }
    try (FileInputStream in = new FileInputStream(System.getProperty("netstub.keystore"))) {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      ks.load(in, pw);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
      kmf.init(ks, pw);
      SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
      ctx.init(kmf.getKeyManagers(), null, null);
      ctx.createSSLEngine();
      return ctx;
    } finally {
      if (c != null) {
        Security.insertProviderAt(c, pos);
      }
    }
  }
}
