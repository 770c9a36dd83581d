/*
 * Names each configurable color and pairs it with the short tag used as the id attribute when
 * colors are saved to and read from XML.
 */
package CVS.look.settings2;

public enum ColorKey {
    BACKGROUND("bg"),
    FOREGROUND("fg"),
    HEADER_BACKGROUND("hdr_bg"),
    HEADER_FOREGROUND("hdr_fg"),
    FOOTER_BACKGROUND("ftr_bg"),
    FOOTER_FOREGROUND("ftr_fg"),
    TABLE_BACKGROUND("tbl_bg"),
    TABLE_FOREGROUND("tbl_fg"),
    TABLE_GRID("tbl_grid"),
    TABLE_POSITIVE("tbl_positive"),
    TABLE_NEGATIVE("tbl_negative"),
    SUMMARY_POSITIVE("smr_positive"),
    SUMMARY_NEGATIVE("smr_negative");

    private String tag;

    /**
     * Scans the constants one by one; an unknown or null tag yields null, which the XML reader
     * treats as a reason to skip the entry.
     */
    public static ColorKey fromTag(String tag) {
        for (ColorKey e: ColorKey.values()) {
            if (e.getTag().equals(tag))
                return e;
        }
        return null;
    }

    private ColorKey(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
