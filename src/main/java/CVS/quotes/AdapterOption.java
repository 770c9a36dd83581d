package CVS.quotes;

/**
 * Selectable option of an adapter.
 *
 */
public class AdapterOption {

    /** profile ID */
    private String name;

    /** profile name */
    private String label;

    /** demo mode */
    private boolean demo;

    /**
     * Construct an adapter option.
     * @param name name of the option
     * @param displayName name displayed to end user
     * @param demo demo mode flag
     */
    AdapterOption(String name, String displayName, boolean demo) {

        // The name is the key used by getOption and by default-option lookup. The demo flag is
        // fixed at construction.
        this.name = name;
        this.label = displayName;
        this.demo = demo;
    }

    /**
     * Retrieve name of the entry.
     * @return name of the option.
     */
    public String getName() {
        return name;
    }

    /**
     * Retrieve display name of the entry.
     * @return user readable name of the option.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Retrieve flag for demo
     * @return TRUE for a demo option.
     */
    public boolean isDemo() {
        return demo;
    }

}
