package org.sqlite.jni.fts5;

import org.sqlite.jni.capi.NativePointerHolder;
import org.sqlite.jni.capi.sqlite3;

/**
   Internal candidate for marshalling the fts5_api.
*/
public final class fts5_api
  extends NativePointerHolder<fts5_api>
{
  private fts5_api(){}

  public static final int iVersion = 2;

  /**
     Convenience wrapper around {@link
     #xCreateFunction(String,Object,fts5_extension_function)} which
     passes a null second argument.
  */
  public int xCreateFunction(String name,
                             fts5_extension_function func ){
    return xCreateFunction(name, null, func);
  }

  /**
   * Synchronized on this instance, so registrations made through one object run one at a time.
   */
  public synchronized native int xCreateFunction(String name,
                                                 Object ctxOrNull,
                                                 fts5_extension_function func );

  /**
   * Static synchronized: locks the class, so concurrent lookups for any database are serialized.
   */
  public static synchronized native fts5_api getInstanceForDb(sqlite3 db);

}
