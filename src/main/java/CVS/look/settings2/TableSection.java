/*
 * Names the table parts that carry an alignment, each with its XML id tag; an unmatched tag makes
 * fromTag return null, so the reader skips that entry.
 */
package CVS.look.settings2;

public enum TableSection {
    TABLE_HEADER("tbl_header"),
    TABLE_INSTRUMENT("tbl_instrument"),
    TABLE_VALUES("tbl_values");

    private String tag;

    public static TableSection fromTag(String tag) {
        for (TableSection e: TableSection.values()) {
            if (e.getTag().equals(tag))
                return e;
        }
        return null;
    }

    private TableSection(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
