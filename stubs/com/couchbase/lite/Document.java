// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.util.Collections;
import java.util.Map;

/** A handle on one document id; its state is read from the database on each call. */
public final class Document {
    private final Database database;
    private final String id;

    Document(Database database, String id) {
        this.database = database;
        this.id = id;
    }

    Database database() {
        return database;
    }

    public String getId() {
        return id;
    }

    /** Null when the document has never been saved or is deleted. */
    public SavedRevision getCurrentRevision() {
        Database.Rec r = database.rec(id);
        return r == null || r.deleted ? null : new SavedRevision(this, r);
    }

    /** Current properties including _id and _rev; null when there is no current revision. */
    public Map<String, Object> getProperties() {
        SavedRevision rev = getCurrentRevision();
        return rev == null ? null : rev.getProperties();
    }

    public Object getProperty(String key) {
        Map<String, Object> p = getProperties();
        return p == null ? null : p.get(key);
    }

    /** A new revision starting from the current one (or empty for a new document). */
    public UnsavedRevision createRevision() {
        return new UnsavedRevision(this, getCurrentRevision());
    }

    /** Saves a deletion revision (tombstone). */
    public boolean delete() throws CouchbaseLiteException {
        SavedRevision cur = getCurrentRevision();
        if (cur == null) throw new CouchbaseLiteException("404 not found: " + id);
        database.putRevision(this, cur.getId(), Collections.emptyMap(), Collections.emptyMap(), true);
        return true;
    }
}
