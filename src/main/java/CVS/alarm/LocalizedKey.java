/*
 * Wraps a message key and shows its text from the "General" message set, so a selector can display
 * localized text while code compares keys. Equality goes by key, and a plain object whose toString
 * is the key also counts as a match.
 */
package CVS.alarm;

import CVS.i18n.Messages;

import java.util.Objects;

class LocalizedKey {
	private String key;
	private String label;

	public LocalizedKey(final AlarmEditorPanel owner, String key) {
		super();
		Objects.requireNonNull(owner);
		this.key = key;
		this.label = Messages.getMessage("General", key);
	}

	public String getKey() {
		return this.key;
	}

	@Override
	public int hashCode() {
		return this.key.hashCode();
	}

	@Override
	public String toString() {
		return this.label;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if ((obj instanceof LocalizedKey)) {
			return this.key.equals(((LocalizedKey) obj).getKey());
		}
		// For example, the String "x" matches a LocalizedKey whose key is "x".
		return this.key.equals(obj.toString());
	}
}
