/*
 * Stand-in for com.google.firebase.database.DatabaseError from the Firebase Realtime Database SDK,
 * which the registry does not serve.
 */
package com.google.firebase.database;

/**
 * Why a listener was cancelled. The in-memory database never cancels, so none is ever delivered.
 */
public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
