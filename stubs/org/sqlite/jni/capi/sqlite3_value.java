/*
 * Stand-in for the sqlite3_value class of SQLite's Java binding, which no registry serves.
 * Empty: it is here only so that the binding files under src/main/java compile.
 */
package org.sqlite.jni.capi;

public final class sqlite3_value {
}
