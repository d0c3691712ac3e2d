// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite.replicator;

import com.couchbase.lite.Database;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.auth.BasicAuthenticator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push or pull between a local Database and the sync server replacement
 * (com.couchbase.lite.stub.SyncServer) over plain HTTP + JSON:
 * push: POST <url>/_push {"docs":[{id, rev, deleted, props, atts{name:{content_type, data(base64)}}}]};
 * pull: GET <url>/_pull?since=N&limit=L&channels=a,b -> {"last_seq":M, "docs":[...]}.
 * A one-shot run does one round on a background thread, then reports REPLICATION_STOPPED;
 * a continuous one repeats about every second until stop().
 */
public class Replication {
    public enum ReplicationStatus { REPLICATION_STOPPED, REPLICATION_OFFLINE, REPLICATION_IDLE, REPLICATION_ACTIVE }

    public interface ChangeListener {
        void changed(ChangeEvent event);
    }

    public static class ChangeEvent {
        private final ReplicationStatus status;
        private final Throwable error;

        ChangeEvent(ReplicationStatus status, Throwable error) {
            this.status = status;
            this.error = error;
        }

        public ReplicationStatus getStatus() {
            return status;
        }

        /** The failure of the last round, or null when it went through. */
        public Throwable getError() {
            return error;
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final int BATCH = 20;

    private final Database db;
    private final URL remote;
    private final boolean pull;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String filter;
    private volatile boolean continuous;
    private volatile Authenticator authenticator;
    private volatile List<String> channels = Collections.emptyList();
    private volatile Thread worker;
    private ReplicationStatus status = ReplicationStatus.REPLICATION_STOPPED;
    private volatile Throwable lastError;
    private long checkpoint; // last local sequence pushed, or last server sequence pulled

    public Replication(Database db, URL remote, boolean pull) {
        this.db = db;
        this.remote = remote;
        this.pull = pull;
    }

    public void addChangeListener(ChangeListener listener) { listeners.add(listener); }
    public void removeChangeListener(ChangeListener listener) { listeners.remove(listener); }
    public String getFilter() { return filter; }
    public void setFilter(String filterName) { filter = filterName; }
    public boolean isContinuous() { return continuous; }
    public void setContinuous(boolean continuous) { this.continuous = continuous; }
    public Authenticator getAuthenticator() { return authenticator; }
    public void setAuthenticator(Authenticator authenticator) { this.authenticator = authenticator; }
    public List<String> getChannels() { return channels; }

    /** New channels restart the pull from the beginning. */
    public synchronized void setChannels(List<String> channels) {
        List<String> c = channels == null ? Collections.<String>emptyList() : new ArrayList<>(channels);
        if (!c.equals(this.channels)) checkpoint = 0;
        this.channels = c;
    }

    public synchronized void start() {
        if (worker != null) return;
        Thread t = new Thread(this::loop, pull ? "cbl-pull" : "cbl-push");
        t.setDaemon(true);
        worker = t;
        t.start();
    }

    /** Ends the run and waits (up to 5 s) for its thread, which reports REPLICATION_STOPPED. */
    public void stop() {
        Thread t;
        synchronized (this) {
            t = worker;
            worker = null;
            notifyAll();
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void loop() {
        Thread self = Thread.currentThread();
        lastError = null;
        setStatus(ReplicationStatus.REPLICATION_ACTIVE);
        while (worker == self) {
            try {
                if (pull) pullOnce();
                else pushOnce();
                lastError = null;
                if (continuous) setStatus(ReplicationStatus.REPLICATION_IDLE);
            } catch (Exception e) {
                lastError = e;
                if (continuous) setStatus(ReplicationStatus.REPLICATION_OFFLINE);
            }
            if (!continuous) break;
            synchronized (this) {
                try {
                    // A continuous run here polls about once a second. The library instead keeps a
                    // _changes feed open for pulls and watches local changes for pushes.
                    if (worker == self) wait(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        synchronized (this) {
            if (worker == self) worker = null; // so a listener may start() again
        }
        setStatus(ReplicationStatus.REPLICATION_STOPPED);
    }

    private void setStatus(ReplicationStatus s) {
        synchronized (this) {
            if (status == s) return;
            status = s;
        }
        ChangeEvent event = new ChangeEvent(s, lastError);
        for (ChangeListener l : listeners) l.changed(event);
    }

    /**
     * Couchbase Lite 1.x replicates with the CouchDB protocol (_changes, _revs_diff, _bulk_docs),
     * but this stub sends batches only to its own /_push and /_pull endpoints, so it works against
     * the SyncServer stub and not against a real Sync Gateway.
     */
    private void pushOnce() throws Exception {
        String f = filter;
        ReplicationFilter rf = f == null ? null : db.getFilter(f);
        List<Map<String, Object>> docs = new ArrayList<>();
        while (true) {
            docs.clear();
            long next = db.pushChanges(checkpoint, rf, BATCH, docs);
            if (next == checkpoint) return;
            if (!docs.isEmpty()) http("POST", "/_push", Collections.singletonMap("docs", docs));
            checkpoint = next;
        }
    }

    @SuppressWarnings("unchecked")
    private void pullOnce() throws Exception {
        while (true) {
            long since = checkpoint;
            String query = "/_pull?since=" + since + "&limit=" + BATCH
                    + "&channels=" + URLEncoder.encode(String.join(",", channels), "UTF-8");
            Map<String, Object> res = http("GET", query, null);
            List<Map<String, Object>> docs = (List<Map<String, Object>>) res.get("docs");
            for (Map<String, Object> d : docs) db.applyPulled(d);
            synchronized (this) {
                if (checkpoint == since) checkpoint = ((Number) res.get("last_seq")).longValue();
            }
            if (docs.size() < BATCH) return;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> http(String method, String path, Object body) throws IOException {
        String base = remote.toString().replaceAll("/+$", "");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            c.setRequestMethod(method);
            Authenticator a = authenticator;
            // Only a BasicAuthenticator is sent. Any other Authenticator type, which the library
            // would use, adds no credentials here.
            if (a instanceof BasicAuthenticator) {
                c.setRequestProperty("Authorization", ((BasicAuthenticator) a).authorizationHeader());
            }
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(JSON.writeValueAsBytes(body));
                }
            }
            int code = c.getResponseCode();
            if (code / 100 != 2) throw new IOException(method + " " + path + ": HTTP " + code);
            try (InputStream in = c.getInputStream()) {
                Map<String, Object> m = JSON.readValue(in, Map.class);
                return m == null ? new HashMap<>() : m;
            }
        } finally {
            c.disconnect();
        }
    }
}
