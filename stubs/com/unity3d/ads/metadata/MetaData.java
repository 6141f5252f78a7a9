// Plain stand-in for the Unity Ads class MetaData (not the real service), written from the project's calls.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * set() keeps a value in this object; commit() copies them into one in-memory store shared by
 * all instances.
 */
public class MetaData {

    private static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public void commit() {
        synchronized (committed) {
            // Committed values stay in this map and reach no ads service, unlike Unity Ads, which
            // hands them to its SDK.
            committed.putAll(values);
        }
    }
}
