// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

public final class QueryRow {
    private final Database database;
    private final Object key, value;
    private final String documentId;

    QueryRow(Database database, Object key, Object value, String documentId) {
        this.database = database;
        this.key = key;
        this.value = value;
        this.documentId = documentId;
    }

    public Object getKey() { return key; }
    public Object getValue() { return value; }
    public String getDocumentId() { return documentId; }

    public Document getDocument() {
        return database.getDocument(documentId);
    }
}
