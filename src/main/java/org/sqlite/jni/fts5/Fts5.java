package org.sqlite.jni.fts5;

/**
   Internal candidate for marshalling fts5_api functions between C
   and JNI.
*/
public final class Fts5 {
  private Fts5(){}

  /* Bitmask flags for use with various Fts5 APIs */
  public static final int FTS5_TOKENIZE_QUERY     = 0x0001;
  public static final int FTS5_TOKENIZE_PREFIX    = 0x0002;
  public static final int FTS5_TOKENIZE_DOCUMENT  = 0x0004;
  public static final int FTS5_TOKENIZE_AUX       = 0x0008;

  /**
   * Passed to XTokenizeCallback as a token flag, not to xTokenize, so sharing bit 0x0001 with
   * FTS5_TOKENIZE_QUERY is harmless.
   */
  public static final int FTS5_TOKEN_COLOCATED    = 0x0001;
}
