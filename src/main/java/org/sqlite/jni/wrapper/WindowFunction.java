/*
 * Adds abstract xInverse and xValue hooks to AggregateFunction for window evaluation.
 */
package org.sqlite.jni.wrapper;

public abstract class WindowFunction<T> extends AggregateFunction<T> {
  public abstract void xInverse(SqlFunction.Arguments args);
  public abstract void xValue(SqlFunction.Arguments args);
}
