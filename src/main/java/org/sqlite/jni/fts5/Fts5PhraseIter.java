package org.sqlite.jni.fts5;

import org.sqlite.jni.capi.NativePointerHolder;

/**
   Internal candidate for marshalling fts5_api
*/
public final class Fts5PhraseIter
  extends NativePointerHolder<Fts5PhraseIter>
{
  //! Only called from JNI
  private long a;
  //! Only called from JNI
  private long b;

}
