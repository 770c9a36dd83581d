package CVS.quotes.monitor;

/**
 * Various modes for sending emails depending of the time
 *
 */
public enum SendEmailTimeMode {
    /**
     * The value strings are what gets stored in settings, so changing one stops stored modes from
     * matching.
     */
    AT("at"),
    BETWEEN("between"),
    UNDETERMINED("undetermined");

    private final String value;
    SendEmailTimeMode(String value) {
        this.value = value;
    }

    /** value stored in the settings */
    public String getValue() {
        return value;
    }
}
