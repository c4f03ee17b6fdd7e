package org.sqlite.jni.fts5;

import org.sqlite.jni.capi.NativePointerHolder;

/**
   Experimental candidate for marshalling the fts5_api.
*/
public final class Fts5Tokenizer
  extends NativePointerHolder<Fts5Tokenizer>
{
  /**
   * Private, so Java code outside this class cannot create instances.
   */
  private Fts5Tokenizer(){}
}
