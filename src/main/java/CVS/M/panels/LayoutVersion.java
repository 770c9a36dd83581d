/*
 * Maps stored layout strings to versions, treating missing or unknown text as V2024.
 */
package CVS.M.panels;

public enum LayoutVersion {
    LEGACY("Legacy"),
    V2021("V2021"),
    V2024("V2024")
    ;

    private final String value;

    LayoutVersion(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static LayoutVersion fromValue(String value) {
        // Null, empty and unmatched values all give V2024; matching is exact and case-sensitive.
        if (value == null || value.isEmpty()) {
            return V2024;
        }
        for (LayoutVersion version : values()) {
            if (value.equals(version.value)) {
                return version;
            }
        }
        return V2024;
    }
}
