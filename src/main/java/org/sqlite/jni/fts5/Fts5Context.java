package org.sqlite.jni.fts5;

import org.sqlite.jni.capi.NativePointerHolder;

/**
   Internal candidate for marshalling fts5_api
*/
@SuppressWarnings("rawtypes")
public final class Fts5Context
  extends NativePointerHolder<Fts5Context>
{
}
