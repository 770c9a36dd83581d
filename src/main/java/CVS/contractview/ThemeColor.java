/*
 * Names each themable color with a readable label. fromLabel maps a label back to its constant by
 * an exact, case-sensitive match over the array it is given, and returns null when nothing
 * matches.
 */
package CVS.contractview;

public enum ThemeColor {
        HEADER_BG ("Header Background Color"),
        HEADER_TITLE ("Header Title Color"),
        HEADER_LABELS ("Header Labels Color"),
        HEADER_LINKS ("Header Links Color"),
        HEADER_LINKS_MOUSE_OVER ("Header Links Mouse Over Color"),
        HEADER_VALUES ("Header Values Color"),
        VIEW_BG ("View Background Color"),
        /**
         * VIEW_LABELS carries the label Values Labels Color, so fromLabel finds it only under that
         * text.
         */
        VIEW_LABELS ("Values Labels Color"),
        VIEW_NAME ("View Name Color"),
        TABLE_NAME ("Table Name Color"),
        TABLE_COLUMNS ("Table Columns Color"),
        TABLE_GRID ("Table Grid Color"),
        TABLE_DATA ("Table Data Color"),
        TABLE_STRIKES_BG ("Table Strikes Background Color"),
        TABLE_ODD_ROW_BG ("Table Odd Row Background Color"),
        TABLE_EVEN_ROW_BG ("Table Even Row Background Color"),
        DATA_DEFAULT ("Data Default Color"),
        DATA_BID ("Data Bid Color"),
        DATA_ASK ("Data Ask Color"),
        DATA_POSITIVE_NET_CHANGE ("Data Positive Net Change Color"),
        DATA_NEGATIVE_NET_CHANGE ("Data Negative Net Change Color"),
        DATA_STRIKES ("Data Strikes Color"),
        ;

    private final String label;

    private ThemeColor(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The array to search is passed in, so a caller can give values() or a smaller set.
     */
    public static ThemeColor fromLabel(ThemeColor[] colors, String label) {
        for (int i = 0; i < colors.length; i++) {
            // The first match wins. A null label matches nothing, because equals(null) is false.
            if (colors[i].getLabel().equals(label)) {
                return colors[i];
            }
        }
        return null;
    }
}
