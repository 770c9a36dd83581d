/*
 * Maps an exact, case-sensitive spread type name to a BookMode, returning null for null or for any
 * other text.
 */
package CVS.extensions;

import CVS.quotes.BookMode;

class SpreadTypeParser {
  public static BookMode parseSpreadType(String spreadType) {
    if (spreadType == null) {
      return null;
    }

    switch (spreadType) {
      case "COMBINED":
        return BookMode.COMBINED;
      case "IMPLIED":
        return BookMode.IMPLIED;
      case "OUTRIGHT":
        return BookMode.OUTRIGHT;
      default:
        return null;
    }
  }
}
