/*
 * Stand-in for com.google.firebase.database.DatabaseException from the Firebase Realtime Database
 * SDK, which the registry does not serve.
 */
package com.google.firebase.database;

/**
 * Thrown when a value cannot be mapped, and handed out by {@link DatabaseError#toException()}.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
