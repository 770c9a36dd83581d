/*
 * Describes a month and year change applied to a pair of symbols. Its text comes from the same
 * translated template as single-symbol changes, with the two symbols joined by " - " in the symbol
 * slot.
 */
package CVS.M.monthchange;

import CVS.i18n.Translations;

import java.util.HashMap;

public class PairMonthChange extends MonthChangeBase{
    private final String firstSymbol;
    private final String secondSymbol;

    public PairMonthChange(String name, String firstSymbol, String secondSymbol, String oldMonthStr, String oldYearStr, String newMonthStr, String newYearStr) {
        super(name, oldMonthStr, oldYearStr, newMonthStr, newYearStr);
        this.firstSymbol = firstSymbol;
        this.secondSymbol = secondSymbol;
    }

    public String getFirstSymbol() {
        return firstSymbol;
    }

    public String getSecondSymbol() {
        return secondSymbol;
    }

    @Override
    public String describe() {
        // The keys match the other change types, so one translation serves them all; e.g. first
        // symbol A and second symbol B fill symbolStr with "A - B".
        HashMap substitutes = new HashMap(5);
        substitutes.put("oldMonthStr", getOldMonth());
        substitutes.put("oldYearStr", getOldYear());
        substitutes.put("newMonthStr", getNewMonth());
        substitutes.put("newYearStr", getNewYear());
        String pairSymbols = firstSymbol +" - "+secondSymbol;
        substitutes.put("symbolStr", pairSymbols);
        return Translations.getMessage("General", "changhing_month_from_old_to_new", substitutes);
    }
}
