/*
 * Stand-in for the SqlFunction interface of SQLite's Java binding, which no registry serves.
 * Empty: it is here only so that the binding files under src/main/java compile.
 */
package org.sqlite.jni.wrapper;

public interface SqlFunction {

  /**
   * The arguments of one call of an SQL function.
   */
  class Arguments {
  }
}
