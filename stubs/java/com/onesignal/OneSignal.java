// Stand-in for the OneSignal 4.x SDK (not served): keeps the tags and the push-disabled state in memory (no registration: no user id or push token); getTags answers from what it holds; no network.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static final Map<String, String> tags = new LinkedHashMap<>();
    private static boolean pushDisabled;

    public static synchronized void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static synchronized void deleteTag(String key) {
        tags.remove(key);
    }

    public static void getTags(OSGetTagsHandler handler) {
        JSONObject held = new JSONObject();
        synchronized (OneSignal.class) {
            try {
                for (Map.Entry<String, String> tag : tags.entrySet()) {
                    held.put(tag.getKey(), tag.getValue());
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        handler.tagsAvailable(held);
    }

    public static synchronized void disablePush(boolean disable) {
        pushDisabled = disable;
    }

    public static synchronized OSDeviceState getDeviceState() {
        return new OSDeviceState(null, null, pushDisabled);
    }

    /** For tests: forget the tags and the push state. */
    public static synchronized void reset() {
        tags.clear();
        pushDisabled = false;
    }
}
