/*
 * Base for scalar SQL functions: subclasses implement xFunc, and xDestroy does nothing.
 */
package org.sqlite.jni.wrapper;

public abstract class ScalarFunction implements SqlFunction {
  public abstract void xFunc(Arguments args);
  public void xDestroy() {}
}
