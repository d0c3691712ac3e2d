// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Documents are kept in memory and written through to <dir>/docs/<id>.json (one JSON file per
 * document, tombstones included); attachment bodies are files <dir>/attachments/<sha1>.
 * Every change gets a local sequence number, which the push replication follows.
 */
public final class Database {
    static final ObjectMapper JSON = new ObjectMapper();

    /** One stored revision of a document; never changed after creation. */
    static final class Rec {
        final String id, rev;
        final long seq;
        final boolean deleted, remote; // remote: came from a pull, so it is not pushed back
        final Map<String, Object> props;
        final Map<String, Map<String, Object>> atts; // name -> content_type, digest, length

        Rec(String id, String rev, long seq, boolean deleted, boolean remote,
            Map<String, Object> props, Map<String, Map<String, Object>> atts) {
            this.id = id; this.rev = rev; this.seq = seq; this.deleted = deleted; this.remote = remote;
            this.props = props; this.atts = atts;
        }
    }

    private final String name;
    private final File docsDir, blobDir;
    private final Map<String, Rec> docs = new HashMap<>();
    private final Map<String, View> views = new HashMap<>();
    private final Map<String, ReplicationFilter> filters = new HashMap<>();
    private final Set<String> dirty = new HashSet<>();
    private long lastSeq;
    private int txDepth;

    @SuppressWarnings("unchecked")
    Database(String name, File dir) throws CouchbaseLiteException {
        this.name = name;
        docsDir = new File(dir, "docs");
        blobDir = new File(dir, "attachments");
        docsDir.mkdirs();
        blobDir.mkdirs();
        File[] files = docsDir.listFiles((d, n) -> n.endsWith(".json"));
        try {
            for (File f : files == null ? new File[0] : files) {
                Map<String, Object> m = JSON.readValue(f, Map.class);
                Rec r = new Rec((String) m.get("id"), (String) m.get("rev"), ((Number) m.get("seq")).longValue(),
                        Boolean.TRUE.equals(m.get("deleted")), Boolean.TRUE.equals(m.get("remote")),
                        (Map<String, Object>) m.get("props"), (Map<String, Map<String, Object>>) m.get("atts"));
                docs.put(r.id, r);
                lastSeq = Math.max(lastSeq, r.seq);
            }
        } catch (IOException e) {
            throw new CouchbaseLiteException("cannot open database " + name, e);
        }
    }

    // ---- public API used by the app ----

    /** The document with this id; a new, unsaved one when there is none yet. */
    public Document getDocument(String documentId) {
        return documentId == null || documentId.isEmpty() ? null : new Document(this, documentId);
    }

    /** Null when the document does not exist or is deleted. */
    public synchronized Document getExistingDocument(String documentId) {
        Rec r = documentId == null ? null : docs.get(documentId);
        return r == null || r.deleted ? null : new Document(this, documentId);
    }

    public Document createDocument() {
        return new Document(this, UUID.randomUUID().toString());
    }

    public synchronized View getView(String viewName) {
        return views.computeIfAbsent(viewName, n -> new View(this, n));
    }

    /** Rows of every live document, keyed and sorted by document id; value is {"rev": id}. */
    public Query createAllDocumentsQuery() {
        return new Query(this, null);
    }

    /**
     * Runs the task holding the database lock; when it returns false or throws, every document change
     * it made is undone (nested calls roll back only their own part). Files are written on the
     * outermost commit.
     */
    public synchronized boolean runInTransaction(TransactionalTask task) {
        Map<String, Rec> snapshot = new HashMap<>(docs);
        long seqSnapshot = lastSeq;
        boolean ok = false;
        txDepth++;
        try {
            ok = task.run();
        } catch (RuntimeException e) {
            ok = false;
        } finally {
            txDepth--;
            if (!ok) {
                docs.clear();
                docs.putAll(snapshot);
                lastSeq = seqSnapshot;
            }
            if (txDepth == 0) {
                for (String id : dirty) {
                    try {
                        writeFile(id);
                    } catch (CouchbaseLiteException e) {
                        ok = false;
                    }
                }
                dirty.clear();
            }
        }
        return ok;
    }

    public synchronized void setFilter(String filterName, ReplicationFilter filter) {
        filters.put(filterName, filter);
    }

    public synchronized ReplicationFilter getFilter(String filterName) {
        return filters.get(filterName);
    }

    public Replication createPushReplication(URL remote) {
        return new Replication(this, remote, false);
    }

    public Replication createPullReplication(URL remote) {
        return new Replication(this, remote, true);
    }

    // ---- package internals ----

    synchronized Rec rec(String id) {
        return docs.get(id);
    }

    synchronized List<Rec> liveRecs() {
        List<Rec> out = new ArrayList<>();
        for (Rec r : docs.values()) if (!r.deleted) out.add(r);
        return out;
    }

    Attachment attachment(String name, Map<String, Object> meta) {
        String digest = (String) meta.get("digest");
        return new Attachment(name, (String) meta.get("content_type"), digest,
                new File(blobDir, digest.substring(digest.indexOf('-') + 1)), null);
    }

    /** Saves a new revision on top of parentRev, which must be the current live revision (else 409). */
    synchronized SavedRevision putRevision(Document doc, String parentRev, Map<String, Object> properties,
                                           Map<String, Attachment> attachments, boolean deleted)
            throws CouchbaseLiteException {
        Rec cur = docs.get(doc.getId());
        if (!Objects.equals(parentRev, cur == null || cur.deleted ? null : cur.rev)) {
            throw new CouchbaseLiteException("409 conflict: " + doc.getId() + " is at " + (cur == null ? null : cur.rev));
        }
        Map<String, Object> props = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : properties.entrySet()) {
            if (!e.getKey().startsWith("_")) props.put(e.getKey(), e.getValue());
        }
        Map<String, Map<String, Object>> atts = new LinkedHashMap<>();
        for (Attachment a : attachments.values()) atts.put(a.name, storeBlob(a));
        try {
            props = roundTrip(props);
            String hash = md5((cur == null ? "" : cur.rev) + "|" + deleted + "|" + JSON.writeValueAsString(props) + JSON.writeValueAsString(atts));
            String rev = (cur == null ? 1 : generation(cur.rev) + 1) + "-" + hash;
            Rec r = new Rec(doc.getId(), rev, ++lastSeq, deleted, false, props, atts);
            store(r);
            return new SavedRevision(doc, r);
        } catch (IOException e) {
            throw new CouchbaseLiteException("cannot save " + doc.getId(), e);
        }
    }

    // ---- used by com.couchbase.lite.replicator.Replication ----

    /**
     * Collects, in sequence order, up to limit revisions changed after since that pass the filter
     * (wire form: id, rev, deleted, props, atts{name: content_type, data base64}) into out.
     * Returns the last sequence looked at, i.e. the new checkpoint.
     */
    public long pushChanges(long since, ReplicationFilter filter, int limit, List<Map<String, Object>> out)
            throws IOException {
        List<Rec> recs = new ArrayList<>();
        synchronized (this) {
            for (Rec r : docs.values()) if (r.seq > since) recs.add(r);
        }
        recs.sort((a, b) -> Long.compare(a.seq, b.seq));
        long next = since;
        for (Rec r : recs) {
            if (out.size() >= limit) break;
            next = r.seq;
            if (r.remote) continue;
            if (filter != null && !filter.filter(new SavedRevision(new Document(this, r.id), r), Collections.emptyMap())) continue;
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("id", r.id);
            w.put("rev", r.rev);
            w.put("deleted", r.deleted);
            w.put("props", r.props);
            Map<String, Object> atts = new LinkedHashMap<>();
            for (Map.Entry<String, Map<String, Object>> e : r.atts.entrySet()) {
                Map<String, Object> a = new LinkedHashMap<>();
                a.put("content_type", e.getValue().get("content_type"));
                a.put("data", Base64.getEncoder().encodeToString(Files.readAllBytes(attachment(e.getKey(), e.getValue()).file.toPath())));
                atts.put(e.getKey(), a);
            }
            w.put("atts", atts);
            out.add(w);
        }
        return next;
    }

    /** Stores a revision pulled from the server (wire form) unless the local one is the same or wins. */
    @SuppressWarnings("unchecked")
    public synchronized void applyPulled(Map<String, Object> w) throws CouchbaseLiteException {
        String id = (String) w.get("id"), rev = (String) w.get("rev");
        Rec cur = docs.get(id);
        if (cur != null && !wins(rev, cur.rev)) return;
        Map<String, Map<String, Object>> atts = new LinkedHashMap<>();
        Map<String, Map<String, Object>> wa = (Map<String, Map<String, Object>>) w.get("atts");
        if (wa != null) {
            for (Map.Entry<String, Map<String, Object>> e : wa.entrySet()) {
                byte[] data = Base64.getDecoder().decode((String) e.getValue().get("data"));
                atts.put(e.getKey(), storeBlob(new Attachment(e.getKey(), (String) e.getValue().get("content_type"), null, null, data)));
            }
        }
        Map<String, Object> props = (Map<String, Object>) w.get("props");
        store(new Rec(id, rev, ++lastSeq, Boolean.TRUE.equals(w.get("deleted")), true,
                props == null ? new LinkedHashMap<>() : props, atts));
    }

    /** Revision order used for conflicts: higher generation wins, then the greater id. */
    public static boolean wins(String rev, String other) {
        int g = generation(rev), og = generation(other);
        return g != og ? g > og : rev.compareTo(other) > 0;
    }

    // ---- helpers ----

    private static int generation(String rev) {
        return Integer.parseInt(rev.substring(0, rev.indexOf('-')));
    }

    private void store(Rec r) throws CouchbaseLiteException {
        docs.put(r.id, r);
        if (txDepth > 0) dirty.add(r.id);
        else writeFile(r.id);
    }

    private void writeFile(String id) throws CouchbaseLiteException {
        Rec r = docs.get(id);
        try {
            File f = new File(docsDir, URLEncoder.encode(id, "UTF-8") + ".json");
            if (r == null) {
                Files.deleteIfExists(f.toPath());
                return;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            m.put("rev", r.rev);
            m.put("seq", r.seq);
            m.put("deleted", r.deleted);
            m.put("remote", r.remote);
            m.put("props", r.props);
            m.put("atts", r.atts);
            File tmp = new File(docsDir, f.getName() + ".tmp");
            JSON.writeValue(tmp, m);
            Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new CouchbaseLiteException("cannot write " + id + " in " + name, e);
        }
    }

    /** Writes a new attachment body to its content-addressed file; returns the stored metadata. */
    private Map<String, Object> storeBlob(Attachment a) throws CouchbaseLiteException {
        String digest = a.digest;
        long length = a.file != null ? a.file.length() : 0;
        if (a.data != null) {
            try {
                String hex = hex(MessageDigest.getInstance("SHA-1").digest(a.data));
                File f = new File(blobDir, hex);
                if (!f.exists()) {
                    File tmp = new File(blobDir, hex + ".tmp");
                    Files.write(tmp.toPath(), a.data);
                    Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                }
                digest = "sha1-" + hex;
                length = a.data.length;
            } catch (Exception e) {
                throw new CouchbaseLiteException("cannot store attachment " + a.name, e);
            }
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("content_type", a.contentType);
        meta.put("digest", digest);
        meta.put("length", length);
        return meta;
    }

    /** Deep copy through JSON, so saved properties look exactly as they will after a reopen. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> roundTrip(Map<String, Object> props) throws IOException {
        return JSON.readValue(JSON.writeValueAsBytes(props), LinkedHashMap.class);
    }

    private static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
