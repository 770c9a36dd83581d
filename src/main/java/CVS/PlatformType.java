package CVS;

/**
 * Enumerate the possible platform types
 */
public enum PlatformType {
    /**
     * toString returns the lowercase value, not the constant name, so string use gives "desktop",
     * "online" or "mobile".
     */
    PLATFORM_TYPE_DESKTOP("desktop"),
    PLATFORM_TYPE_ONLINE("online"),
    PLATFORM_TYPE_MOBILE("mobile");

    private String value;

    /**
     * Create an enum entry
     */
    PlatformType(String value) {
        this.value = value;
    }

    /**
     * Get the value representing the platform type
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
