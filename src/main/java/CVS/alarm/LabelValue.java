/*
 * Pairs a lookup key with a display label, so the label is what a list or combo shows while
 * equality and hashing go by the key alone. The owner must be non-null but is not stored.
 */
package CVS.alarm;

import java.util.Objects;

class LabelValue {
	private String key;
	private String label;

	public LabelValue(final AlarmEditorPanel owner, String key, String label) {
		super();
		Objects.requireNonNull(owner);
		this.key = key;
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}

	public String getKey() {
		return this.key;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		LabelValue other = (LabelValue) obj;
		// Two entries with the same key are equal even if their labels differ.
		return Objects.equals(getKey(), other.getKey());
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}
}
