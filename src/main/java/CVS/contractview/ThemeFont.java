/*
 * Names each themable font with a readable label. fromLabel does an exact, case-sensitive search
 * over the given array and returns null when nothing matches.
 */
package CVS.contractview;

public enum ThemeFont {
    HEADER_TITLE("Header Title Font"),
    HEADER_LABELS("Header Labels Font"),
    /**
     * Uses the singular Header Link Font, so lookups must use that exact text.
     */
    HEADER_LINKS("Header Link Font"),
    HEADER_VALUES("Header Values Font"),
    VIEW_LABELS("View Labels Font"),
    VIEW_NAME("View Name Font"),
    TABLE_NAME("Table Name Font"),
    TABLE_COLUMNS("Table Columns Font"),
    TABLE_STRIKES("Table Strikes Font"),
    TABLE_SELECTED("Table Selected Font"),
    TABLE_DATA("Table Data Font"),
    ;
    /**
     * Unlike the label in ThemeColor, this field is not final, though nothing here reassigns it.
     */
    private String label;

    private ThemeFont(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public static ThemeFont fromLabel(ThemeFont[] values, String label) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].getLabel().equals(label)) {
                return values[i];
            }
        }
        return null;
    }
}
