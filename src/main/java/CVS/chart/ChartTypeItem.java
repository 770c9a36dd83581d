/*
 * A combo-box entry pairing a key with the label that toString returns; the owner is only
 * null-checked, never stored.
 */
package CVS.chart;

import java.util.Objects;

public class ChartTypeItem {
    private String key;
    private String label;

	
    public ChartTypeItem(ResolutionPanel owner, String key, String label) {
		Objects.requireNonNull(owner);
        this.key = key;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
    
    public String getKey() {
        return (key);
    }
    
    /**
     * Equality uses only the key, so two items with the same key but different labels count as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
	    if (this == obj)
		    return true;
	    if (obj == null || getClass() != obj.getClass())
		    return false;
	    ChartTypeItem that = (ChartTypeItem)obj;
	    return Objects.equals(getKey(), that.getKey());
    }

    @Override
    public int hashCode() {
	    return getKey().hashCode();
    }
}
