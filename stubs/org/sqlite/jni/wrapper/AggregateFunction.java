/*
 * Stand-in for the AggregateFunction class of SQLite's Java binding, which no registry serves.
 * Empty: it is here only so that the binding files under src/main/java compile.
 */
package org.sqlite.jni.wrapper;

public abstract class AggregateFunction<T> implements SqlFunction {
}
