package CVS;

/**
 * Defines possible build types.
 */
public enum BuildType {
    /**
     * Main matches suffixes exactly against command-line arguments. toString returns the suffix,
     * not the constant name. UNKNOWN has no matching argument.
     */
    BUILD_TYPE_UNKNOWN("-unknown"),
    BUILD_TYPE_EXCELSIOR("-excelsior"),
    BUILD_TYPE_WEBSTART("-webstart"),
    BUILD_TYPE_INSTALL4J("-install4j"),
    BUILD_TYPE_ECLIPSE("-eclipse");

    private String suffix;

    /**
     * Create an enum entry
     */
    BuildType(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Get the command line suffix representing the build type
     *
     * @return the command line suffix
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * The value sent to the server at login; the same as getSuffix.
     */
    public String getValue() {
        return suffix;
    }

    @Override
    public String toString() {
        return suffix;
    }
}
