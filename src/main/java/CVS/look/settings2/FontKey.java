/*
 * Names each text role that gets its own font, with the tag used as its XML id; LookSettings keeps
 * one font and one adjustment per constant, indexed by ordinal.
 */
package CVS.look.settings2;

public enum FontKey {
    FRAME("frame"),
    TABLE_TITLE("tbl_title"),
    TABLE_HEADER("tbl_header"),
    TABLE_FOOTER("tbl_footer"),
    TABLE_VALUES("tbl_values"),
    LABELS("labels"),
    FIELDS("fields");

    private String tag;

    public static FontKey fromTag(String tag) {
        for (FontKey e: FontKey.values()) {
            if (e.getTag().equals(tag))
                return e;
        }
        return null;
    }

    private FontKey(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
