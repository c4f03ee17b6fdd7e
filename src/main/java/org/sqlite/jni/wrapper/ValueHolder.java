/*
 * Mutable box for one public value, which stays null unless given to the constructor.
 */
package org.sqlite.jni.wrapper;

public class ValueHolder<T> {
  public T value;
  public ValueHolder(){}
  public ValueHolder(T v){value = v;}
}
