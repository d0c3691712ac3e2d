// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SavedRevision extends Revision {
    private final String revId;

    SavedRevision(Document document, Database.Rec r) {
        super(document);
        revId = r.rev;
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("_id", r.id);
        p.put("_rev", r.rev);
        if (r.deleted) p.put("_deleted", true);
        p.putAll(r.props);
        properties = Collections.unmodifiableMap(p);
        for (Map.Entry<String, Map<String, Object>> e : r.atts.entrySet()) {
            attachments.put(e.getKey(), document.database().attachment(e.getKey(), e.getValue()));
        }
    }

    /** Revision id, "<generation>-<hex>". */
    public String getId() {
        return revId;
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(document, this);
    }
}
