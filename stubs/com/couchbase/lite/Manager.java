// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final Context context;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(Context context, ManagerOptions options) throws IOException {
        this.context = context;
    }

    /** One Database object per name and Manager; its documents are read from and written to files. */
    public synchronized Database openDatabase(String name, DatabaseOptions options) throws CouchbaseLiteException {
        Database db = databases.get(name);
        if (db == null) {
            File dir = new File(context.getFilesDir(), name);
            if (!dir.isDirectory() && (options == null || !options.getCreate())) {
                throw new CouchbaseLiteException("404 database not found: " + name);
            }
            db = new Database(name, dir);
            databases.put(name, db);
        }
        return db;
    }
}
