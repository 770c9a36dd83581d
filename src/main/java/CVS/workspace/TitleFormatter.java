/*
 * Rewrites a window title so that a contract's old month and year become the new ones.
 * replaceMonthYear fills each of eight symbol, month and year layouts with the old values. At the
 * first layout found in the title in all upper or all lower case, it replaces that text with the
 * same layout filled with the new values. getTitle takes the month change from the first template
 * entry and tries the symbol of each contract, or of each leg of a formula instrument, until a
 * replacement is returned.
 */
package CVS.workspace;

import CVS.collections.ObjectList;
import CVS.M.monthchange.ExtendedMonthChange;

import java.util.Vector;

class TitleFormatter {

    /**
     * Order matters: for each separator the long-year form is tried before the short-year form,
     * and the first match wins.
     */
    private Vector patterns;
    private static TitleFormatter instance = null;

    private TitleFormatter() {
        patterns = new Vector();
        patterns.addElement("#symbol#month#year");
        patterns.addElement("#symbol#month#short year");
        patterns.addElement("#symbol-#month#year");
        patterns.addElement("#symbol-#month#short year");
        patterns.addElement("#symbol #month#year");
        patterns.addElement("#symbol #month#short year");
        patterns.addElement("#symbol_#month#year");
        patterns.addElement("#symbol_#month#short year");
    }

    public static TitleFormatter getInstance() {
        if (instance == null) {
            instance = new TitleFormatter();
        }
        return instance;
    }

    public String replaceMonthYear(String symbol, String oldMon, String newMon, String oldYear, String newYear, String title) {
        // Short years come from parsing, which drops leading zeros. For year "07", the layout
        // "#symbol-#month#short year" with ES and H becomes "ES-H7", while the long form gives
        // "ES-H07". A non-numeric year makes parseInt throw.
        String years = "" + Integer.parseInt(oldYear);
        String years2 = "" + Integer.parseInt(newYear);
        for (int i = 0; i < patterns.size(); i++) {
            String check = (String) patterns.elementAt(i);
            check = check.replaceAll("#symbol", symbol);
            check = check.replaceAll("#month", oldMon);
            check = check.replaceAll("#year", oldYear);
            check = check.replaceAll("#short year", years);

            // Only exact all-upper or all-lower occurrences match, so a title in mixed case is
            // left unmatched and null is returned.
            if (title.indexOf(check.toUpperCase()) >= 0) {
                String replacement = (String) patterns.elementAt(i);
                replacement = replacement.replaceAll("#symbol", symbol);
                replacement = replacement.replaceAll("#month", newMon);
                replacement = replacement.replaceAll("#year", newYear);
                replacement = replacement.replaceAll("#short year", years2);
                // Every occurrence of the old text is replaced, and the new text takes the same
                // case as the form that matched.
                title = title.
                        replaceAll(check.toUpperCase(), replacement.toUpperCase());
                return title;
            }

            if (title.indexOf(check.toLowerCase()) >= 0) {
                String replacement = (String) patterns.elementAt(i);
                replacement = replacement.replaceAll("#symbol", symbol);
                replacement = replacement.replaceAll("#month", newMon);
                replacement = replacement.replaceAll("#year", newYear);
                replacement = replacement.replaceAll("#short year", years2);
                title = title.
                        replaceAll(check.toLowerCase(), replacement.toLowerCase());
                return title;
            }


        }
        return null;
    }

    public String getTitle(Vector contracts, ObjectList formulaTemplates, String title) {
        try {
            String symbol;
            ExtendedMonthChange monthChange = (ExtendedMonthChange) formulaTemplates.first();
            for (int i = 0; i < contracts.size(); i++) {
                CVS.contract.Contract contract = (CVS.contract.Contract) contracts.elementAt(i);
                if (contract == null) {
                    continue;
                }
                String oldMonth = monthChange.getOldMonth();
                String oldYear = monthChange.getOldYear();
                String newMonth = monthChange.getNewMonth();
                String newYear = monthChange.getNewYear();

                String newTitle = null;
                if (contract instanceof CVS.contract.FormulaInstrument) {
                    CVS.contract.FormulaInstrument formulaInstrument = (CVS.contract.FormulaInstrument) contract;
                    CVS.collections.ObjectListView legs =
                            formulaInstrument.getOrderedLegs();
                    for (int k = 0; k < legs.size(); k++) {
                        // Each leg's result overwrites newTitle, so only the last leg's outcome
                        // decides what is returned.
                        symbol = ((CVS.contract.Contract) legs.get(k)).getInstrument().getSymbol();
                        newTitle = replaceMonthYear(symbol, oldMonth, newMonth, oldYear, newYear, title);
                    }

                    if (newTitle != null) {
                        return newTitle;
                    }
                } else {
                    symbol = contract.getInstrument().getSymbol();
                    newTitle = replaceMonthYear(symbol, oldMonth, newMonth, oldYear, newYear, title);
                    if (newTitle != null) {
                        return newTitle;
                    }
                }
            }

        } catch (Throwable exception) {
            // Any failure, such as a non-numeric year or a failed cast, is reported here and ends
            // in a null result.
            CVS.util.ErrorReporter.report(exception, this.getClass(), "get title");
        }

        return null;

    }
}
