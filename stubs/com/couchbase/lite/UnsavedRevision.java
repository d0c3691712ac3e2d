// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Editable copy of a revision; properties and attachments are written by save(). */
public final class UnsavedRevision extends Revision {
    private final String parentRevId;

    UnsavedRevision(Document document, SavedRevision parent) {
        super(document);
        parentRevId = parent == null ? null : parent.getId();
        properties = new HashMap<>();
        if (parent != null) {
            properties.putAll(parent.getProperties());
            attachments.putAll(parent.attachments);
        } else {
            properties.put("_id", document.getId());
        }
    }

    /** The mutable property map of this revision. */
    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = new HashMap<>(properties);
    }

    /** Reads the stream fully now; the body is stored on save(). */
    public void setAttachment(String name, String contentType, InputStream contentStream) {
        try (InputStream in = contentStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            attachments.put(name, new Attachment(name, contentType, null, null, out.toByteArray()));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read attachment " + name, e);
        }
    }

    public void removeAttachment(String name) {
        attachments.remove(name);
    }

    /** Saves as the document's new current revision; 409 if the document changed since. */
    public SavedRevision save() throws CouchbaseLiteException {
        return document.database().putRevision(document, parentRevId, properties, attachments, false);
    }
}
