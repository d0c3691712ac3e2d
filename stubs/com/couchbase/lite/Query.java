// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs a view's map over every live document (or lists all documents when there is no view) and
 * returns the rows sorted by key, then document id; startKey/endKey bound the keys inclusively.
 */
public final class Query {
    private final Database database;
    private final View view;
    private Object startKey, endKey;

    Query(Database database, View view) {
        this.database = database;
        this.view = view;
    }

    public Object getStartKey() { return startKey; }
    public void setStartKey(Object startKey) { this.startKey = startKey; }
    public Object getEndKey() { return endKey; }
    public void setEndKey(Object endKey) { this.endKey = endKey; }

    public QueryEnumerator run() throws CouchbaseLiteException {
        Mapper map = view == null ? null : view.getMap();
        if (view != null && map == null) throw new CouchbaseLiteException("view has no map");
        List<QueryRow> rows = new ArrayList<>();
        for (Database.Rec r : database.liveRecs()) {
            if (map == null) {
                add(rows, r.id, Collections.singletonMap("rev", r.rev), r.id);
                continue;
            }
            Map<String, Object> props = new SavedRevision(new Document(database, r.id), r).getProperties();
            try {
                map.map(props, (key, value) -> add(rows, key, value, r.id));
            } catch (RuntimeException e) {
                // a failing map skips that document, as a view index would
            }
        }
        rows.sort((a, b) -> {
            int c = collate(a.getKey(), b.getKey());
            return c != 0 ? c : a.getDocumentId().compareTo(b.getDocumentId());
        });
        return new QueryEnumerator(rows);
    }

    private void add(List<QueryRow> rows, Object key, Object value, String docId) {
        if (startKey != null && collate(key, startKey) < 0) return;
        if (endKey != null && collate(key, endKey) > 0) return;
        rows.add(new QueryRow(database, key, value, docId));
    }

    /** CouchDB key order, simplified: null < booleans < numbers < strings < arrays < objects. */
    static int collate(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        switch (ra) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((String) a).compareTo((String) b);
            case 4: {
                List<?> la = (List<?>) a, lb = (List<?>) b;
                for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                    int c = collate(la.get(i), lb.get(i));
                    if (c != 0) return c;
                }
                return Integer.compare(la.size(), lb.size());
            }
            case 5: return String.valueOf(a).compareTo(String.valueOf(b));
            default: return 0;
        }
    }

    private static int rank(Object o) {
        if (o == null) return 0;
        if (o instanceof Boolean) return 1;
        if (o instanceof Number) return 2;
        if (o instanceof String) return 3;
        if (o instanceof List) return 4;
        return 5;
    }
}
