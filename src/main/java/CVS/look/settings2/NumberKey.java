/*
 * Names the integer look settings with their XML id tags; fromTag scans the constants and returns
 * null when none matches.
 */
package CVS.look.settings2;

public enum NumberKey {
    INSETS("ins"),
    GREEK_DECIMALS("grdec");

    private String tag;

    public static NumberKey fromTag(String tag) {
        for (NumberKey e: NumberKey.values()) {
            if (e.getTag().equals(tag))
                return e;
        }
        return null;
    }

    private NumberKey(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
