package CVS.charts.settings;

import java.util.Objects;

/**
 * Equality and hash code use only the key, so options with the same key but different labels are
 * equal; setSelectedItem depends on this.
 */
class ChartOption {
    // the stored key value
    private String key;
    private String label;

    /**
     * Constructor.
     *
     * @param key the key for the type of chart
     * @param label the display label for the chart option
     */
    public ChartOption(ChartSettingsPanel panel, String key,String label) {
        // The panel is only checked for null; it is not stored.
        Objects.requireNonNull(panel);
        this.key = key;
        this.label = label;
    }

    /**
     * Accessor for the chart option name.
     *
     * @return the "display name" of the chart option; the text contained in the option
     */
    @Override
    public String toString() {
        // This label is what the combo box displays and what buildLayout measures to size the box.
        return label;
    }

    /**
     * Accessor for the key value.
     *
     * @return the key of the option
     */
    public String getKey() {
        return key;
    }

    /**
     * Determines whether two chart option objects are equal.
     *
     * @param obj the object to compare
     * @return true if the objects are equal; false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ChartOption opt = (ChartOption) obj;
        return Objects.equals(this.getKey(), opt.getKey());
    }

    /**
     * Get the hash code for the chart option.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Uses only the key, matching equals.
        return getKey().hashCode();
    }
}
