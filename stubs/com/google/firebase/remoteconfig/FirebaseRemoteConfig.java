/*
 * Stand-in for the Firebase Remote Config SDK, which no registry here serves: values come from the defaults
 * XML resource (<defaultsMap><entry><key/><value/></entry>...), and there is no server to fetch from, so
 * fetch completes at once and activating leaves the defaults in force.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The settings only tune fetching from the server, which this stand-in has not. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Reads the defaults from an XML resource of the running application. */
    public void setDefaults(int resourceId) {
        defaults.clear();
        // the real SDK takes the application from its start-up provider; this one asks the process for it
        XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = xml.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = xml.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, xml.getText());
                }
            }
        } catch (Exception e) {
            // An unreadable defaults file throws here, where the Firebase SDK only logs the error.
            throw new IllegalArgumentException("unreadable remote config defaults", e);
        } finally {
            xml.close();
        }
    }

    /** No server here: the fetch succeeds at once and brings nothing new. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Always false here; the Firebase SDK also returns false when no fetched values wait to be
     * activated.
     */
    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }
}
