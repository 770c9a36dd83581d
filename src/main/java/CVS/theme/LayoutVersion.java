package CVS.theme;

/**
 * Enumerated layout versions.
 */
public enum LayoutVersion {

    /**
     * Labels are lowercase and valueForId matches them exactly, so "V1" finds nothing.
     */
    V1("v1"),
    V2("v2");

    private String	label;

    /**
     * Creates and initializes a layout version.
     */
    private LayoutVersion(String aLabel) {
        label = aLabel;
    }

    /**
     * Returns the label.
     *
     * @return the label.
     */
    public String label() {
        return (label);
    }

    /**
     * Returns the layout version for the specified identifier.
     *
     * @param anId the identifier.
     *
     * @return the corresponding layout version, or null if none matches.
     */
    public static LayoutVersion valueForId(String anId) {
        // Null when anId is null or matches no label. A null anId does not throw, because
        // equals(null) is false. The first match wins.
        LayoutVersion		result = null;

        try {
            LayoutVersion[]	values = values();
            int 				count = values.length;
            LayoutVersion	value;

            for (int i = 0; i < count; i++) {
                value = values[i];
                if (value.label.equals(anId)) {
                    result = value;
                    break;
                }
            }
        } catch (Throwable t) {
            CVS.util.ErrorReporter.report(t, LayoutVersion.class, "EOPLayoutVersion.valueForId() - ");
        }

        return result;
    }
}
