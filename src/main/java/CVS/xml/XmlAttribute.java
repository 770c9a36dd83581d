/*
 * Serializable name/value pair whose matches method compares two attributes field by field. Two
 * null names or two null values count as equal; a single null counts as different.
 */
package CVS.xml;

import java.io.Serializable;

public class XmlAttribute implements Serializable {
	private String name;
	private String value;

	public XmlAttribute(String name, String value) {
		super();
		this.name = name;
		this.value = value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * A null other never matches, and the same instance matches without checking fields.
	 */
	public boolean matches(XmlAttribute other) {
		if (other == null) {
			return false;
		}
		if (this == other) {
			return true;
		}

		return sameName(this, other) && sameValue(this, other);
	}

	/**
	 * For example, names null and null match, while null and "a" do not; non-null names compare
	 * with equals.
	 */
	private boolean sameName(XmlAttribute one, XmlAttribute other) {
		if (one.name == null && other.name == null) {
			return true;
		}
		if (one.name == null || other.name == null) {
			return false;
		}
		return one.name.equals(other.name);
	}

	private boolean sameValue(XmlAttribute one, XmlAttribute other) {
		if (one.value == null && other.value == null) {
			return true;
		}
		if (one.value == null || other.value == null) {
			return false;
		}
		return one.value.equals(other.value);
	}
}
