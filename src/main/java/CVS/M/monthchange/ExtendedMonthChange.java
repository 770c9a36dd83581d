/*
 * Describes a month and year change for one symbol, together with the exchange and category the
 * symbol belongs to, and builds its readable text from a translated message template.
 */
package CVS.M.monthchange;

import CVS.i18n.Translations;

import java.util.HashMap;

public class ExtendedMonthChange extends MonthChangeBase{
    private String exchange;
    private String category;
    private final String symbol;

    public ExtendedMonthChange(String name, String exchange, String category, String symbol, String oldMonthStr, String oldYearStr, String newMonthStr, String newYearStr) {
        super(name, oldMonthStr, oldYearStr, newMonthStr, newYearStr);
        this.symbol = symbol;
        this.exchange = exchange;
        this.category = category;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExchange() {
        return exchange;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public String describe() {
        // Five placeholders are filled: the old and new month and year, plus the symbol; exchange
        // and category stay available through the getters but do not appear in the text.
        HashMap substitutes = new HashMap(5);
        substitutes.put("oldMonthStr", getOldMonth());
        substitutes.put("oldYearStr", getOldYear());
        substitutes.put("newMonthStr", getNewMonth());
        substitutes.put("newYearStr", getNewYear());
        substitutes.put("symbolStr", symbol);
        return Translations.getMessage("General", "changhing_month_from_old_to_new", substitutes);
    }
}
