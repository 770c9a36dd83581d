/*
 * Maps stored auto-arrange strings to modes; any missing or unknown string falls back to
 * CHOOSE_AUTO_ARRANGE.
 */
package CVS.M.panels;

public enum AutoArrangeMode {
    KEEP_ASPECT_RATIO("keepAspectRatio"),
    DEFAULT_AUTO_ARRANGE("defaultAutoArrange"),
    CHOOSE_AUTO_ARRANGE("chooseAutoArrange");

    private final String value;

    AutoArrangeMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AutoArrangeMode fromValue(String value) {
        // Null, empty and unmatched values all give CHOOSE_AUTO_ARRANGE; matching is exact and
        // case-sensitive.
        if (value == null || value.isEmpty()) {
            return CHOOSE_AUTO_ARRANGE;
        }
        for (AutoArrangeMode mode : values()) {
            if (value.equals(mode.value)) {
                return mode;
            }
        }
        return CHOOSE_AUTO_ARRANGE; // Default mode
    }
}
