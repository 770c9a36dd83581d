package CVS;

/**
 * Defines possible version types.
 */
public enum VersionType {
    /**
     * Values are command-line flags matched exactly in Main. UNKNOWN and SERVLET have no matching
     * branch there, so no argument selects them.
     */
    VERSION_TYPE_UNKNOWN("-unknown"),
    VERSION_TYPE_PROD("-prod"),
    VERSION_TYPE_PREPROD("-preprod"),
    VERSION_TYPE_BETA("-beta"),
    VERSION_TYPE_ALPHA("-alpha"),
    VERSION_TYPE_DEVEL("-devel"),
    VERSION_TYPE_TEST("-test"),
    VERSION_TYPE_CONSOLE_ONLY("-console"),
    VERSION_TYPE_SERVLET("-servlet");

    private String value;

    /**
     * Create an enum entry
     */
    VersionType(String value) {
        this.value = value;
    }

    /**
     * Get the value representing the version type
     *
     * @return the value
     */
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
