/*
 * Orders InstrumentLabel entries by the symbol of their contract's instrument. All-digit symbols
 * come first in numeric order, then symbols that start with a digit, then everything else, with
 * string order inside each of the last two groups.
 */
package CVS.stocks.search;

import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

import java.util.Objects;

class SymbolComparator implements ObjectComparator {

    /**
     * The task is only checked for null; it is not stored.
     */
    SymbolComparator(InstrumentSearchTask task) {
        Objects.requireNonNull(task);

    }

    public int compareInstruments(InstrumentLabel first, InstrumentLabel second) {
        String sym1 = first.getInstrument().getInstrument().getSymbol();
        String sym2 = second.getInstrument().getInstrument().getSymbol();
        int sort1 = symbolRank(sym1);
        int sort2 = symbolRank(sym2);
        try {

            // When both symbols are all digits they compare as numbers, so "9" sorts before "10".
            // A value too large for an int throws, and the catch falls back to string order.
            if ((sort1 == sort2) && sort1 == 0) {
                int num1 = Integer.parseInt(sym1);
                int num2 = Integer.parseInt(sym2);
                return Integer.compare(num1, num2);
            }


            if (sort1 == sort2) return sym1.compareTo(sym2);

        } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "Sort Strategy - Instrument Lookup - compare symbols id's " + e);
            return sym1.compareTo(sym2);
        }

        // Different ranks compare by their difference: rank 0 minus rank 2 gives -2, so the
        // numeric symbol sorts first.
        return sort1 - sort2;
    }

    private int symbolRank(String value) {
        if (value.isEmpty()) return 2;
        if (isAllDigits(value)) return 0; // numeric symbols first
        if (!isAllDigits(value) && Character.isDigit(value.charAt(0))) return 1; // then symbols starting with a digit
        return 2; // everything else last
    }

    private boolean isAllDigits(String value) {
        if (value.isEmpty()) return false;
        for (int i = 0; i < value.length(); i++) {
            if (Character.isDigit(value.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareInstruments((InstrumentLabel) o1, (InstrumentLabel) o2);
    }
}
