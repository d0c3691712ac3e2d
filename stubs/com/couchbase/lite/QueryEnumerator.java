// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

/** The rows of one query run, in key order; it is its own iterator. */
public final class QueryEnumerator implements Iterator<QueryRow>, Iterable<QueryRow> {
    private final List<QueryRow> rows;
    private int next;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows;
    }

    public int getCount() { return rows.size(); }
    @Override public boolean hasNext() { return next < rows.size(); }
    @Override public QueryRow next() { return rows.get(next++); }
    @Override public Iterator<QueryRow> iterator() { return this; }
}
