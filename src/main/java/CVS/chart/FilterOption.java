/*
 * Pairs a stored key with a display label; toString returns the label, so a combo box lists the
 * label while getKey gives the key.
 */
package CVS.chart;

import java.util.Objects;

class FilterOption{
    
    private String key;
    private String label;

    public FilterOption(final TimeBasedFilterPane outer, final String key,
            final String label) {
        Objects.requireNonNull(outer);
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return label;
    }
    
}
