// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig),
// written for this project: nothing is ever fetched; it answers the defaults from the XML resource
// given to setDefaultsAsync (<defaultsMap><entry><key/><value/></entry></defaultsMap>). The code
// gives it no Context, so the resource is read, at the first get, through the Context another
// stand-in was handed (standins.StandInContext).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import standins.StandInContext;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private int pendingDefaultsResId;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        pendingDefaultsResId = resourceId;
        return Tasks.forResult(null);
    }

    /** Nothing is fetched, so nothing new is activated: the result is false and the defaults stay. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** The default for key as a long; 0 when there is none or it is not a number, as in the SDK. */
    public synchronized long getLong(String key) {
        readPendingDefaults();
        String value = defaults.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private void readPendingDefaults() {
        Context context = StandInContext.get();
        if (pendingDefaultsResId == 0 || context == null) {
            return;
        }
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(pendingDefaultsResId)) {
            String key = null;
            String value = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        read.put(key, value == null ? "" : value);
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the Remote Config defaults resource", e);
        }
        defaults.clear();
        defaults.putAll(read);
        pendingDefaultsResId = 0;
    }
}
