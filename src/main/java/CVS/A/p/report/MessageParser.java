/*
 * Turns raw feed messages into Observation objects and supplies the numeric helpers that the
 * record parsers share. parseMessage picks a parser from the first character ('%' or '\001') and
 * the second character. For '\001' messages it also uses the character after the first comma. The
 * helpers map a qualifier character to a scale index, apply that index to integer text, read
 * integers with zero as the fallback, and split text on a delimiter.
 */
package CVS.A.p.report;

import java.util.Vector;

public final class MessageParser {

  public static Observation parseMessage(String message) {
    Observation o = null;
    // Cleared for record types that are recognized but not parsed, so they return null without a
    // log line.
    boolean debugOutput = true;

    try {
      if (message.charAt(0) == '%') {
        if (message.charAt(1) == '<') {
          o = KeyedRecord.parse(message);
        } else if (message.charAt(1) == '%') {
          // One '%' is dropped here and one in KeyedRecord.parse, which leaves the XML text.
          o = KeyedRecord.parse(message.substring(1));
        } else if (message.startsWith("%R") || message.startsWith("%S")
            || message.startsWith("%I")) {
          o = RefreshRecord.parse(message);
        } else if (message.startsWith("%B")) {
          o = BookRecord.parse(message);
        }
      } else if (message.charAt(0) == '\001') {
        char subtype = message.charAt(1);
        if (subtype == '#') {
          o = MessageTimestamp.Parse(message);
        } else if (subtype == 'S') {
          o = LegMessage.parse(message);
        } else {
          // For the remaining '\001' messages, the selector is the character just after the first
          // comma.
          char index = message.charAt(message.indexOf(',') + 1);
          if (subtype == '2') {
            if (index == '0') {
              o = Measurement.parse(message);
            } else if (index == '1' || index == '2' || index == '3' || index == '4' || index == '6') {
              o = SurfaceReport.parse(message);
            } else if (index == '5') {
              debugOutput = false;
            } else if (index == '7') {
              o = PressureReport.parse(message);
            } else if (index == '8') {
              o = DualValueReport.parse(message);
            } else if (index == '9') {
              o = FlagReport.parse(message);
            } else if (index == 'A') {
              o = ProfileReport.parse(message);
            } else if (index == 'F') {
              debugOutput = false;
            } else if (index == 'Z') {
              o = StationRecord.parse2(message);
            }
          } else if (subtype == '3') {
            if (index == 'B') {
              o = LayerTableRecord.parse(message);
            } else if (index == 'C') {
              debugOutput = false;
            } else if (index == 'I') {
              debugOutput = false;
            } else if (index == 'S') {
              debugOutput = false;
            } else if (index == 'T') {
              debugOutput = false;
            } else if (index == 'V') {
              o = IntervalRecord.parse(message);
            } else if (index == 'X') {
              o = DatedRecord.parse(message);
            }
          }
        }
      }
    } catch (Exception e1) {
      System.err.println("MessageParser.parseMessage(" + message + "): " + e1);
    }

    if (o != null) {
      // A parsed result keeps the raw message text.
      o.text = message;
    } else if (debugOutput) {
      System.err.println("MessageParser.parseMessage(" + message + ")");
    }

    return o;
  }

  /**
   * Returns the index derived from a character c based on the following
   * conversion: <code>
   * <br>'*'  returns 0
   * <br>'2'  returns -1
   * <br>'3'  returns -2
   * <br>'4'  returns -3
   * <br>'5'  returns -4
   * <br>'6'  returns -5
   * <br>'7'  returns -6
   * <br>'8'  returns 0
   * <br>'9'  returns 1
   * <br>'A'  returns 2
   * <br>'B'  returns 3
   * <br>'C'  returns 4
   * <br>'D'  returns 5
   * <br>'E'  returns 6
   * <br>'F'  returns 7
   * <br>other characters below '8' return 0
   * </code>
   */
  public static int charToIndex(char c) {
    if (c == '*') {
      return 0;
    }
    // Subtracting 7 from letters closes the gap between '9' and 'A', so letters continue the digit
    // run. 'A' (65) becomes 58, one past '9', and returns 2.
    int value = c;
    if (value >= 'A') {
      value -= 7;
    }
    if (value >= '8') {
      return (value - 56);
    }
    else if (c == '2') {
      return -1;
    } else if (c == '3') {
      return -2;
    } else if (c == '4') {
      return -3;
    } else if (c == '5') {
      return -4;
    } else if (c == '6') {
      return -5;
    } else if (c == '7') {
      return -6;
    } else {
      return 0;
    }
  }

  /**
   * Returns a float number which is a quotient of a pre-parsed integer string
   * based upon the character qualifer <code>qual</code>
   */
  public static float parseScaled(String s, char qual) {
    return parseScaled(s, charToIndex(qual));
  }

  /**
   * Parses an integer string and divides it by a power of ten, or for a
   * negative index treats the low digits as a fraction of 8 to 256.
   */
  public static float parseScaled(String str, int index) {
    if (str.length() == 0) {
      return 0l;
    } else if (str.equals("-")) {
      return (float) 0.0;
    }

    int intDivisor = index;
    float result = 0;

    // A non-negative index divides by 10 raised to that index: "12345" with index 2 gives 123.45.
    if (intDivisor >= 0) {
      result = ((float) Integer.parseInt(str)) / (float) Math.pow(10, intDivisor);
    } else {
      // A negative index splits off the low one to three digits as a fraction of 8 to 256. For
      // example, index -1 reads "1234" as 123 + 4/8 = 123.5. Indexes below -6 leave the result at
      // 0.
      int i = Integer.parseInt(str);

      if (intDivisor == -1) {
        result = i / 10 + (i % 10) / 8f;
      } else if (intDivisor == -2) {
        result = i / 100 + (i % 100) / 16f;
      } else if (intDivisor == -3) {
        result = i / 100 + (i % 100) / 32f;
      } else if (intDivisor == -4) {
        result = i / 100 + (i % 100) / 64f;
      } else if (intDivisor == -5) {
        result = i / 1000 + (i % 1000) / 128f;
      } else if (intDivisor == -6) {
        result = i / 1000 + (i % 1000) / 256f;
      }
    }

    return result;
  }

  /**
   * Returns 0 for empty or non-numeric text instead of throwing.
   */
  public static int parseIntOrZero(String s) {
    int i = 0;
    if (s.length() == 0) {
      return 0;
    }
    try {
      i = Integer.parseInt(s);
    } catch (Exception ignored) {
    }
    return i;
  }

  /**
   * Splits on each occurrence of the whole delims string and drops one character after each token.
   * With retainEmptyTokens, adjacent, leading and trailing delimiters add empty strings: "a,,b,"
   * yields a, "", b, "". Without it, the same text yields a and b.
   */
  protected static String[] split(String source, String delims, boolean retainEmptyTokens) {
    Vector toks = new Vector();

    /* split line at each occurrence of the delimiter */
    while (source.length() > 0) {
      int n = source.indexOf(delims);
      if (n > 0) {
        toks.add(source.substring(0, n));
        source = source.substring(n);
        // A lone trailing delimiter is kept, so the next pass finds it at index 0 and, when
        // retaining, adds the trailing empty token.
        if (source.length() > 1) {
          source = source.substring(1);
        }
      } else if (n == 0) {
        if (retainEmptyTokens) {
          toks.add("");
        }
        source = source.substring(1);
      } else {
        toks.add(source);
        source = "";
      }
    }
    String[] n = new String[toks.size()];
    for (int i = 0; i < toks.size(); i++) {
      n[i] = (String) toks.get(i);
    }
    return n;
  }

  private static final int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000,
      100000000 };

  private static final int[] firstBitSizes = { 8, 16, 32, 64, 128, 256, 512 };

  private static final int[] secondBitSizes = { 8, 16, 32, 64, 128, 256, 512 };

  private static final int[] decimalDivisors = { 10, 100, 100, 100, 1000, 1000, 1000 };
}
