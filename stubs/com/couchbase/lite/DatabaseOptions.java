// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

/** storageType is kept but ignored: documents are always JSON files. */
public class DatabaseOptions {
    private boolean create;
    private String storageType;

    public boolean getCreate() { return create; }
    public void setCreate(boolean create) { this.create = create; }
    public String getStorageType() { return storageType; }
    public void setStorageType(String storageType) { this.storageType = storageType; }
}
