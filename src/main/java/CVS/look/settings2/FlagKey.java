/*
 * Names the boolean look options, each with the tag written as its XML id; fromTag returns null
 * for a tag no constant matches.
 */
package CVS.look.settings2;

public enum FlagKey {
    ADJUST_GRID_WITH_BG("adj_grid");

    private String tag;

    public static FlagKey fromTag(String tag) {
        for (FlagKey e: FlagKey.values()) {
            if (e.getTag().equals(tag))
                return e;
        }
        return null;
    }

    private FlagKey(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return this.tag;
    }
}
