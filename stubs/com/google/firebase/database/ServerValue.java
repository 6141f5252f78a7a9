// Stand-in for the Firebase Realtime Database class ServerValue: an in-memory tree shared by every client in the process.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Placeholders that are filled in when written. */
public final class ServerValue {
    /** Replaced by System.currentTimeMillis() at the moment it is written. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
