package CVS.r.order;

import CVS.collections.NullSafeHashtable;
import java.util.Enumeration;

/** Collects a set of AttributeKeys that are used by an AccountDescription instance, with their values stored as
 * strings.
 * 
 *
 */
public class AttributeMap {
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((attributes == null) ? 0 : attributes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof AttributeMap) {
			// Maps are equal when their contents are equal. Keys compare by name, so the key type
			// does not matter.
			return attributes.equals(((AttributeMap)obj).attributes);
		}
		return false;
	}

	public AttributeMap() {
		attributes = new NullSafeHashtable();
	}
	
	/**
	 * Every value is stored as a string, so setInt(k, 5) and setString(k, "5") give equal maps.
	 */
	public void setString(AttributeKey k, String v) { attributes.put(k, v); }
	public void setInt(AttributeKey k, int v) { 
		attributes.put(k, String.valueOf(v)); 
	}
	public void setBoolean(AttributeKey k, boolean v) {
		attributes.put(k, String.valueOf(v)); 
	}
	
	public String getString(AttributeKey k) { 
		return (String)attributes.get(k);
	}
	
	/**
	 * A missing or non-numeric value yields 0, the same as a stored zero.
	 */
	public int getInt(AttributeKey k) { 
		String str = (String)attributes.get(k);
		try {
			return Integer.parseInt(str);
		} catch (Throwable ignore) {}
		return 0; 
	}
	
	/**
	 * Only "true", in any case, yields true. A missing value yields false.
	 */
	public boolean getBoolean(AttributeKey k) {
		String str = (String)attributes.get(k);
		try {
			return Boolean.parseBoolean(str);
		} catch (Throwable ignore) {}
		return false;
	}
	
	/**
	 * The same text value under the names the account windows use.
	 */
	public String findProperty(AttributeKey k) { return getString(k); }
	public String getValue(AttributeKey k) { return getString(k); }
	public String get(AttributeKey k) { return getString(k); }
	public void setProperty(AttributeKey k, String v) { setString(k, v); }

	/**
	 * The same flag as getBoolean.
	 */
	public boolean hasFlag(AttributeKey k) { return getBoolean(k); }
	public boolean isLoadingEnabled(AttributeKey k) { return getBoolean(k); }
	public boolean isEnabled(AttributeKey k) { return getBoolean(k); }

	public Enumeration keys() {
		return attributes.keys();
	}
	
	/** Used to sync attributes from an existing AttributeMap with this one.
	 * 
	 * @param otherProperties attributes to share
	 */
	public void putAll(AttributeMap otherProperties) {
		// Entries from the other map overwrite this map's values for the same keys. A null
		// argument does nothing.
		if (otherProperties != null) {
			attributes.putAll(otherProperties.attributes);
		}
	}
	
	private NullSafeHashtable attributes;
}
