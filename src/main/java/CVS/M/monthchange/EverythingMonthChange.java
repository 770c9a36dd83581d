package CVS.M.monthchange;

import CVS.i18n.Translations;

import java.util.HashMap;

/**
 * A month change for every contract under its path.
 */
public class EverythingMonthChange extends MonthChangeBase {

    public EverythingMonthChange(String path, String oldMonthStr, String oldYearStr, String newMonthStr, String newYearStr) {
        super(path, oldMonthStr, oldYearStr, newMonthStr, newYearStr);
    }

    @Override
    public String describe() {
        HashMap substitutes = new HashMap(5);
        substitutes.put("oldMonthStr", getOldMonth());
        substitutes.put("oldYearStr", getOldYear());
        substitutes.put("newMonthStr", getNewMonth());
        substitutes.put("newYearStr", getNewYear());
        substitutes.put("symbolStr", "everything");
        return Translations.getMessage("General", "changhing_month_from_old_to_new", substitutes);
    }
}
