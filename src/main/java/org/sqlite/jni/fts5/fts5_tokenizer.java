/*
 * Native binding that passes a byte array to a tokenizer and reports each token through an
 * XTokenizeCallback.
 */
package org.sqlite.jni.fts5;

import org.sqlite.jni.capi.NativePointerHolder;

/**
   Internal candidate for marshalling fts5 extension APIs.
*/
public final class fts5_tokenizer
  extends NativePointerHolder<fts5_tokenizer>
{
  /**
   * Private, so Java code outside this class cannot create instances.
   */
  private fts5_tokenizer(){}

  public native int xTokenize( Fts5Tokenizer t, int flags, byte[] text,
                               XTokenizeCallback callback);
}
