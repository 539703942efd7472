/* Stand-in for Firebase Realtime Database's DatabaseException: thrown for an invalid path and
 * carried by a denied write's failed task. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
