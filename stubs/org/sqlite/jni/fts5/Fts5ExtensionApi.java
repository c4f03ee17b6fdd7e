/*
 * Stand-in for the Fts5ExtensionApi class of SQLite's Java binding, which no registry serves.
 * Empty: it is here only so that the binding files under src/main/java compile.
 */
package org.sqlite.jni.fts5;

public final class Fts5ExtensionApi {
}
