package com.melrelia.common.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class JSONValue {
  /**
   * Parse JSON text into java object from the input source.
   * 
   * @param in
   * 
   * @return the parsed object
   * 
   * @throws IOException
   * @throws LexicalException
   */
  public static Object parse(Reader in) throws LexicalException, IOException {
    // A new parser per call, so no parser state is shared between callers.
    JSONParser parser = new JSONParser();
    
    return parser.parse(in);
  }

  /**
   * Wraps the text in a reader; an empty string reaches the parser as-is, so what it returns then
   * depends on the parser.
   */
  public static Object parse(String s) throws LexicalException, IOException {
    StringReader in = new StringReader(s);
    
    return parse(in);
  }
}
