/*
 * Describes a month and year change for one symbol and produces its text by filling the shared
 * translated message template with the symbol and the old and new month and year.
 */
package CVS.M.monthchange;

import CVS.i18n.Translations;

import java.util.HashMap;

public class SymbolMonthChange extends MonthChangeBase{
    private final String symbol;

    public SymbolMonthChange(String name, String symbol, String oldMonthStr, String oldYearStr, String newMonthStr, String newYearStr) {
        super(name, oldMonthStr, oldYearStr, newMonthStr, newYearStr);
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String describe() {
        // Uses the same placeholder keys as the other change types, so one template message covers
        // them all.
        HashMap substitutes = new HashMap(5);
        substitutes.put("oldMonthStr", getOldMonth());
        substitutes.put("oldYearStr", getOldYear());
        substitutes.put("newMonthStr", getNewMonth());
        substitutes.put("newYearStr", getNewYear());
        substitutes.put("symbolStr", symbol);
        return Translations.getMessage("General", "changhing_month_from_old_to_new", substitutes);
    }
}
