package CVS.contract;

import CVS.Language;
import CVS.ProductConfig;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

/**
 * Renders user-facing forms for symbol objects. Callers use these helpers when a symbol must be
 * displayed as text.
 */
public class SymbolLabels {

  /** Localize the combined version of the quoted instrument. */
  public static String localize(String combined) {
    // ans is only replaced once the text is complete, so any failure, including null input outside
    // English, returns the input unchanged.
    String ans = combined;
    try {
      // Only non-English languages are translated; in English the input is returned as given.
      if (ProductConfig.getLanguage() != Language.LANGUAGE_EN) {
        int from = combined.lastIndexOf("(");
        // The ")" is only looked for when a "(" exists; a ")" that comes before the last "(" fails
        // the check below.
        int to = from < 0 ? -1 : combined.lastIndexOf(")");
        // A "(" at index 0 has no symbol before it, so the whole text is looked up instead.
        // Example: "ES (Electronic)" gives from 3, to 14, symbol "ES" and source "Electronic".
        if (to > from && from > 0) {
          StringBuffer q = new StringBuffer();
          // get the symbol and source
          String symbol = combined.substring(0, from).trim();
          q.append(CVS.i18n.Messages.getMessage("ContractDescriptions", symbol));
          q.append(" (");
          String source = combined.substring(from + 1, to);
          String loc = TradingMethod.localizedFromLabel(source);
          if (loc != null) {
            q.append(loc);
          } else {
            // cannot find TradingMethod enum which having same label
            q.append(source);
          }
          q.append(")");
          ans = q.toString();
        } else {
          ans = Messages.getMessage("ContractDescriptions", combined);
        }
      }
    } catch (Throwable t) {
      // just return the input
      ErrorReporter.report(t, SymbolLabels.class);
    }
    return ans;
  }

  /**
   * Strip out the "(Electronic)" part from text that is combined with symbol quotes.
   * 
   * @param title
   * @return title with "(Electronic)" removed
   */
  public static String stripElectronicTag(String title) {
    // A null title is returned as null.
    if (title != null) {
      try {
        String eTag = "Electronic"; // NLS-EXEMPT
        int idx = title.indexOf(eTag);
        while (idx > 0) {
          // check the tag is enclosed in "(" and ")"
          int before = idx - 1;
          int after = idx + eTag.length();
          // The loop stops at the first "Electronic" not written as "(Electronic)"; any later
          // wrapped one is kept.
          if (before < 0 || after >= title.length() || title.charAt(before) != '('
              || title.charAt(after) != ')') {
            break;
          }
          // When ")" ends the text, everything from "(" is cut, so "ES (Electronic)" becomes "ES "
          // with its space kept.
          if (after + 1 < title.length()) {
            // removing "Electronic" along with "(",")" characters
            title = title.substring(0, before) + title.substring(after + 1);
          } else {
            // remove the before character of "(" and the electronic
            title = title.substring(0, before);
          }
          // Search again from the start, since the text has changed.
          idx = title.indexOf(eTag);
        }
      } catch (Throwable ex) {
        String msg = "Symbol - resolve the name without session for: "; // NLS-EXEMPT
        msg += title;
        ErrorReporter.report(ex, SymbolLabels.class, msg);
      }
    }
    return title;
  }
}
