// Stand-in for the Firebase Realtime Database class DatabaseError: an in-memory tree shared by every client in the process.
package com.google.firebase.database;

/** A failed listen; the in-memory tree never produces one, so onCancelled is not called. */
public class DatabaseError {
    private final int code;
    private final String message;

    public DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
