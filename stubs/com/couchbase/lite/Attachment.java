// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An attachment body: a stored file, or bytes not saved yet. */
public final class Attachment {
    final String name, contentType, digest;
    final File file;
    final byte[] data;

    Attachment(String name, String contentType, String digest, File file, byte[] data) {
        this.name = name;
        this.contentType = contentType;
        this.digest = digest;
        this.file = file;
        this.data = data;
    }

    public InputStream getContent() throws CouchbaseLiteException {
        if (data != null) return new ByteArrayInputStream(data);
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new CouchbaseLiteException("attachment body missing: " + name, e);
        }
    }
}
