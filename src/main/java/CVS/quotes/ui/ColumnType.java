/*
 * Lists the quote-table columns, each with a display label and a flag that CellFactory reads to
 * pick a renderer; fromLabel maps a label back to its constant.
 */
package CVS.quotes.ui;

enum ColumnType {

    SYMBOL ("SYMBOL"),
    MONTH  ("MONTH"),
    LAST   ("LAST", true),
    LAST_SIZE ("LAST SIZE"),
    CHG    ("CHG", true),
    CHGPRC ("CHG %"),
    HIGH   ("HIGH", true),
    LOW    ("LOW", true),
    BID    ("BID", true),
    BID_SIZE ("BID SIZE"),
    IMPLIED_BID_SIZE ("IMP BID SIZE"),
    ASK    ("ASK", true),
    ASK_SIZE("ASK SIZE"),
    IMPLIED_ASK_SIZE("IMP ASK SIZE"),
    VOL    ("VOL"),
    OI     ("OI"),
	DHL_MIN	("DHL-MIN", true),
	DHL_MAX	("DHL-MAX", true),
    SS     ("SS"),
	IOP     ("IOP", true),
    BEST ("BEST", true),
    SETTLEMENT("SETTLEMENT", true),
    LAST_TS ("LAST TS");
	

    private String label;
    private boolean flagged;

    /**
     * Columns given only a label are unflagged.
     */
    ColumnType(String label) {
        this(label, false);
    }

    ColumnType(String label, boolean flagged) {
        this.label = label;
        this.flagged = flagged;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Matches by label, not by constant name, with a linear scan: "CHG %" gives CHGPRC, while
     * "CHGPRC" gives null. Null input or no match returns null.
     */
    public static ColumnType fromLabel(String label) {

        if (label == null) {
            return null;
        }

        ColumnType[] columns = ColumnType.values();

        for (int i = 0; i < columns.length; i++) {

            ColumnType type = columns[i];

            if (label.equals(type.getLabel())) {
                return type;
            }

        }

        return null;
    }
}
