/*
 * Names the CSV columns by header label. fromLabel matches a label ignoring case, so "close" gives
 * CLOSE, and returns null for a null or unknown label.
 */
package CVS.historical;

enum CsvField {
    DATE("Date"),
    TIMESTAMP("Timestamp"),
    OPEN("Open"),
    HIGH("High"),
    LOW("Low"),
    CLOSE("Close"),
    VOLUME("Volume"),
    ADJ_CLOSE("Adj Close");
    private String label;

    CsvField(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

    public static CsvField fromLabel(String label) {
        if (label == null) return null;
        for (CsvField e : CsvField.values()) {
            if (label.equalsIgnoreCase(e.label)) return e;
        }
        return null;
    }
}
