package CVS.derivatives2;

import java.util.Objects;

/**
 * Single key/value attribute stored inside a {@link DerivativeDescriptor}.
 */
class DescriptorEntry {

	/// Instance data
	
	String key;     /// attribute key
	String value;   /// attribute value
	
	/// Constructor
	
	/**
	 * Builds a parent-bound entry.
	 *
	 * @param parent owning descriptor.
	 */
	DescriptorEntry(DerivativeDescriptor parent) {
		super();
		// The parent is only checked for null and is not kept.
		Objects.requireNonNull(parent);
	}
	
	/// Descriptor entry implementation
	
	/**
	 * String representation of current entry.
	 */
	@Override
	public String toString() {
		// The entry renders as its key only. The value is not included.
		return key;
	}

}
