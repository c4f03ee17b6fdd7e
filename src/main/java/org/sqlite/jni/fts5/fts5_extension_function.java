package org.sqlite.jni.fts5;

import org.sqlite.jni.capi.sqlite3_context;
import org.sqlite.jni.capi.sqlite3_value;

/**
   Callback type for use with fts5_api::xCreateFunction().
*/
public interface fts5_extension_function {

  /**
   * Invoked for each call of the registered SQL function; argv holds that call's SQL arguments.
   */
  void call(Fts5ExtensionApi ext, Fts5Context fCx,
            sqlite3_context pCx, sqlite3_value[] argv );

  /**
     Destructor call for the UDF, called after the UDF is
     deregistered from fts5. Note that deregistration can happen
     if a new UDF is registered over top of the old one.
   */
  void xDestroy();

  /**
     Partial no-op base class for use with
     fts5_api.xCreateFunction(). This provides a default no-op
     implementation of {@link #xDestroy} and is only for use in
     binding the function to FTS.
  */
  abstract class Abstract
    implements fts5_extension_function {

    /**
     * Redeclared abstract so subclasses must still supply call while inheriting the no-op
     * xDestroy.
     */
    @Override
    public abstract void call(Fts5ExtensionApi ext, Fts5Context fCx,
                              sqlite3_context pCx, sqlite3_value[] argv );

    //! No-op. It must be overridden if it needs to do real work.
    @Override
    public void xDestroy() {}
  }
}
