// Stand-in for Couchbase Lite 1.x (com.couchbase.lite), written for this project: a small working
// replacement of just the members the app calls, because the served AAR cannot run on the JVM on Arm.
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
