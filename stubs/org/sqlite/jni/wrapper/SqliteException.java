/*
 * Stand-in for the SqliteException class of SQLite's Java binding, which no registry serves.
 */
package org.sqlite.jni.wrapper;

/**
 * Thrown when an SQLite call fails; the message is SQLite's own error message.
 */
public class SqliteException extends RuntimeException {

  public SqliteException(String message) {
    super(message);
  }
}
