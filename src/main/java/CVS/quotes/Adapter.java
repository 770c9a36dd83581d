package CVS.quotes;

/**
 * One connection point of a network: its key name and the label shown to the user.
 */
public class Adapter {

    /** key of the point, as saved and sent at login */
    private String name;

    /** user readable name */
    private String label;

    Adapter(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The text shown for the point in lists: its label.
     */
    public String getDisplayName() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
