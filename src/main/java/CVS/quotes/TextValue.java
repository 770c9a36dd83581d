/*
 * Holds one optional string, with null meaning unset, and offers an empty-string reading for
 * display.
 */
package CVS.quotes;

import java.util.Objects;

public class TextValue {
	private String value;

	public TextValue(QuoteModel store) {
		Objects.requireNonNull(store);
		value = null;
	}

	public void setValue(String value) {
		// The reference check covers the case where both are null; the equals check below skips
		// strings that are equal but distinct.
		if (this.value == value) {
			return;
		}
		if (this.value != null && value != null && this.value.equals(value)) {
			return;
		}
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void clear() {
		value = null;
	}

	public String getValueOrEmpty() {
		if (value == null) {
			return "";
		}
		return value;
	}
}
