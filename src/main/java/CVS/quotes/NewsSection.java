/*
 * Enumerates the sections of a news item; toString gives each section's short key.
 */
package CVS.quotes;

public enum NewsSection {
    METADATA("mdata"),
    HEADLINE("headline"),
    BODY("body"),
    CATEGORIES("categories");

    private String key;

    private NewsSection( String name) {
        key = name;
    }

    public String toString() {
        return key;
    }
}
