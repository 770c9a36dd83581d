/*
 * Pairs a fixed key with a display label for combo boxes. The combo shows the label through
 * toString, while equals and hashCode use only the key, so two items with the same key and
 * different labels compare equal.
 */
package CVS.conditionalorders;

import java.util.Objects;

public class OptionItem {
	String key;
	private String label;
	
	public OptionItem(final OrderParametersPanel orderParametersPanel, String key, String label) {
		Objects.requireNonNull(orderParametersPanel);
		this.key = key;
		this.label = label;
	}
	
	public String toString() {
		return this.label;
	}
	
	public String getKey() {
		return key;
	}
	
	@Override
	public boolean equals(Object other){
		if (this == other) {
			return true;
		}
		
		if (other == null || getClass() != other.getClass()) {
			return false;
		}
		
		OptionItem that = (OptionItem)other;
		return Objects.equals(getKey(), that.getKey());
	}
	
	@Override
	public int hashCode() {
		return getKey().hashCode();
	}
}
