// Stand-in for Couchbase Sync Gateway, written for this project: a tiny HTTP replication server on
// 127.0.0.1 that the Couchbase Lite replacement's Replication (com.couchbase.lite.replicator) talks to.
// Documents are kept in memory per database path (the URL path, e.g. "family_organizer").
//   POST /<db>/_push  {"docs":[{id, rev, deleted, props, atts{name:{content_type, data}}}]}
//        stores each revision unless the stored one is the same or wins (higher generation, then
//        greater id); a document's channels are its props.cblChannel (kept on deletion).
//   GET  /<db>/_pull?since=N&limit=L&channels=a,b
//        -> {"last_seq":M, "docs":[...]}: revisions stored after N whose channels meet the asked
//        ones (no channels asked: all), oldest first.
// With credentials given, requests must carry the matching HTTP Basic header (else 401).
package com.couchbase.lite.stub;

import com.couchbase.lite.Database;
import com.couchbase.lite.auth.BasicAuthenticator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SyncServer {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final String expectedAuth;
    private final Map<String, Map<String, Map<String, Object>>> dbs = new HashMap<>();
    private long seq;
    private HttpServer server;
    private ExecutorService executor;

    /** Accepts every request. */
    public SyncServer() {
        expectedAuth = null;
    }

    /** Requires HTTP Basic auth with these credentials. */
    public SyncServer(String username, String password) {
        expectedAuth = new BasicAuthenticator(username, password).authorizationHeader();
    }

    /** Binds 127.0.0.1:port (0 = any free port) and returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    /** The replication URL for a database path, e.g. url("family_organizer"). */
    public synchronized String url(String db) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + db + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The stored document (wire form plus "seq" and "channels"), or null; for tests. */
    public synchronized Map<String, Object> getDocument(String db, String id) {
        Map<String, Map<String, Object>> docs = dbs.get(db);
        return docs == null ? null : docs.get(id);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        try {
            if (expectedAuth != null && !expectedAuth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                reply(ex, 401, Collections.singletonMap("error", "unauthorized"));
                return;
            }
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            int slash = path.lastIndexOf('/');
            String db = slash < 0 ? "" : path.substring(0, slash), op = path.substring(slash + 1);
            if ("POST".equals(ex.getRequestMethod()) && "_push".equals(op)) {
                Map<String, Object> body;
                try (InputStream in = ex.getRequestBody()) {
                    body = JSON.readValue(in, Map.class);
                }
                int stored = push(db, (List<Map<String, Object>>) body.get("docs"));
                reply(ex, 200, Collections.singletonMap("stored", stored));
            } else if ("GET".equals(ex.getRequestMethod()) && "_pull".equals(op)) {
                Map<String, String> q = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String kv : raw == null ? new String[0] : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
                String ch = q.getOrDefault("channels", "");
                reply(ex, 200, pull(db, Long.parseLong(q.getOrDefault("since", "0")),
                        Integer.parseInt(q.getOrDefault("limit", "1000")),
                        ch.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(ch.split(","))));
            } else {
                reply(ex, 404, Collections.singletonMap("error", "not_found"));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, Collections.singletonMap("error", String.valueOf(e)));
        }
    }

    private synchronized int push(String db, List<Map<String, Object>> docs) {
        Map<String, Map<String, Object>> store = dbs.computeIfAbsent(db, k -> new LinkedHashMap<>());
        int stored = 0;
        for (Map<String, Object> d : docs) {
            String id = (String) d.get("id");
            Map<String, Object> cur = store.get(id);
            if (cur != null && !Database.wins((String) d.get("rev"), (String) cur.get("rev"))) continue;
            Map<String, Object> doc = new LinkedHashMap<>(d);
            Object props = d.get("props");
            Object channels = props instanceof Map ? ((Map<?, ?>) props).get("cblChannel") : null;
            if (Boolean.TRUE.equals(d.get("deleted"))) channels = cur == null ? null : cur.get("channels");
            doc.put("channels", channels instanceof List ? channels : Collections.emptyList());
            doc.put("seq", ++seq);
            store.remove(id); // keep the map in sequence order
            store.put(id, doc);
            stored++;
        }
        return stored;
    }

    private synchronized Map<String, Object> pull(String db, long since, int limit, List<String> channels) {
        List<Map<String, Object>> out = new ArrayList<>();
        long last = seq;
        for (Map<String, Object> d : dbs.getOrDefault(db, Collections.emptyMap()).values()) {
            long s = ((Number) d.get("seq")).longValue();
            if (s <= since) continue;
            if (out.size() >= limit) {
                last = ((Number) out.get(out.size() - 1).get("seq")).longValue();
                break;
            }
            if (channels.isEmpty() || !Collections.disjoint(channels, (List<?>) d.get("channels"))) out.add(d);
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("last_seq", last);
        res.put("docs", out);
        return res;
    }

    private static void reply(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
