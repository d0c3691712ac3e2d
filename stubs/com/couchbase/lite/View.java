// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

/** A map view; the index is computed when a query runs, so the version only records the map's identity. */
public final class View {
    private final Database database;
    private final String name;
    private Mapper map;
    private String version;

    View(Database database, String name) {
        this.database = database;
        this.name = name;
    }

    public Mapper getMap() {
        return map;
    }

    /** Returns true when the map or its version changed. */
    public boolean setMap(Mapper mapBlock, String version) {
        boolean changed = mapBlock != map || version == null || !version.equals(this.version);
        this.map = mapBlock;
        this.version = version;
        return changed;
    }

    public Query createQuery() {
        return new Query(database, this);
    }
}
