package org.sqlite.jni.fts5;

/**
   xToken callback for use with fts5_tokenizer::xTokenize().
*/
public interface XTokenizeCallback {
  /**
     Called for each tokenized string.

     @param tFlags A mask of FTS5_TOKEN_* flags
     @param txt the input text
     @param iStart the 0-based index of the 1st character of the tokenized text
     @param iEnd the 0-based index of the first character AFTER the
     tokenized part of the string
  */
  int call(int tFlags, byte[] txt, int iStart, int iEnd);
}
