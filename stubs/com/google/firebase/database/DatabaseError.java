/* Stand-in for Firebase Realtime Database's DatabaseError; the in-memory stand-in never fails,
 * so none is ever created, but listener signatures need the type. */
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {}
}
