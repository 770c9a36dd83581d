package CVS;

/**
 * The name is fixed at construction. url and flagged are package-private, so only classes in CVS
 * change them. New entries start with no URL and unflagged.
 */
public class NamedEntry {
    private String name;
    String url;
    boolean flagged;

    NamedEntry(String name) {
        this.name = name;
        url = null;
        flagged = false;
    }

    /**
     * Get the name
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the URL to use
     * @return the URL to use
     */
    public String getUrl() {
        return url;
    }

    /**
     * Answers true if the named entry was flagged
     * @return true if the named entry was flagged
     */
    public boolean isFlagged() {
        return flagged;
    }
}
