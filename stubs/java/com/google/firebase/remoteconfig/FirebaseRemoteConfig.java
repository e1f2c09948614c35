/*
 * Stand-in for Firebase Remote Config. Defaults come from the app's XML defaults file
 * (<defaultsMap><entry><key/><value/></entry></defaultsMap>). There is no Firebase console here:
 * values published with publish() play its part and are activated by fetchAndActivate().
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> published = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** What the Firebase console would publish; read by the next fetchAndActivate(). */
    public static synchronized void publish(String key, String value) {
        if (value == null) {
            published.remove(key);
        } else {
            published.put(key, value);
        }
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // Stored but never read: fetchAndActivate here takes the published values on every call,
        // while the real Remote Config serves cached values inside the minimum fetch interval.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        defaults.clear();
        try {
            XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key.trim(), value == null ? "" : value.trim());
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            boolean changed = !activated.equals(published);
            activated.clear();
            activated.putAll(published);
            return Tasks.forResult(changed);
        }
    }

    public boolean getBoolean(String key) {
        String value = activated.containsKey(key) ? activated.get(key) : defaults.get(key);
        if (value == null) {
            return false;
        }
        value = value.trim().toLowerCase();
        // Only true, 1, yes and on count as true, ignoring case; the real Remote Config also reads
        // t and y as true.
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("on");
    }
}
