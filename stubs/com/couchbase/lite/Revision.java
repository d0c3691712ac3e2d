// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Revision {
    final Document document;
    Map<String, Object> properties;
    final Map<String, Attachment> attachments = new LinkedHashMap<>();

    Revision(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Attachment getAttachment(String name) {
        return attachments.get(name);
    }

    public List<String> getAttachmentNames() {
        return new ArrayList<>(attachments.keySet());
    }
}
