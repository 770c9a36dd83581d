package CVS.chart.table;

import CVS.i18n.Messages;

/**
 * Definitions for the column names
 */
enum TableHeader {
    EMPTY (""),
    DATE ("id_date"),
    YEAR_MONTH ("id_month_year"),
    YEAR_WEEK ("id_week_year"),
    TIME ("id_time"),
    OPEN ("id_open"),
    HIGH ("id_high"),
    LOW ("id_low"),
    CLOSE ("id_close"),
    PREV_SETTLEMENT ("id_prev_settlement"),
    PREV_REV ("id_prev_rev"),
    NEXT_REV ("id_next_rev"),
    FIRST ("id_first"),
    LAST ("id_last");
    
    private String label;
    
    private TableHeader (String label) {
        this.label = label;
    }
    
    /**
     * Returns the localized text from the "TableHeaders" messages, so headers are compared by
     * display text.
     */
    @Override
    public String toString() {
        return Messages.getMessage("TableHeaders", label);
    }
    
    /**
     * Find column definition by label name provided
     * @param label - a label to find
     * @return a column definition
     */
    static TableHeader fromLabel (String label) {
        // Matches on localized text, so the label must come from the current messages. Returns
        // null when nothing matches.
        for (TableHeader col : values()) {
            if (col.toString().equals(label)) {
                return col;
            }
        }
        return null;
    }
}
