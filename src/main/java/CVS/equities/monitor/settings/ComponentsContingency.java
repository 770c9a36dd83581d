package CVS.equities.monitor.settings;

import java.util.Objects;

/**
 * A monitor column: its key, stored in the settings, and its translated header, shown in the
 * column lists. Columns are equal when their keys are.
 */
public class ComponentsContingency {
    private final String key;
    private final String label;

    public ComponentsContingency(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getId() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ComponentsContingency && Objects.equals(key, ((ComponentsContingency) other).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }

    @Override
    public String toString() {
        return label;
    }
}
