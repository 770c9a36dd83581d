package CVS.derivatives2;

import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.StringBuilderPool;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * Structured attribute holder that identifies a derivative within an exchange
 * namespace.
 *
 * <p>A descriptor pairs a {@link ProductType} with a key/value list built from
 * the derivative-specific fields (issuer, ratio). Two descriptors are
 * considered equal if their rendered string representations match, which is
 * how the {@link DerivativeSymbolCache} compares them.</p>
 */

public class DerivativeDescriptor extends LifecycleObject {

	/// Instance data
	
	private ObjectList entries;      /// list of entries
	/**
	 * This holds the rendered string, which equals and hashCode reuse. Every setAttribute resets
	 * it.
	 */
	private String cached;           /// cached string representation
	private ProductType kind;        /// descriptor kind
	
	/// Constructor
	
	/**
	 * Builds a descriptor for the requested product type.
	 *
	 * @param kind derivative product type associated with the descriptor.
	 */
	protected DerivativeDescriptor(ProductType kind) {
		this.kind = kind;
		this.entries = new ObjectList(2);
		this.cached = null;
	}
	
	/**
	 * Releases the descriptor.
	 */
	@Override
	protected void release() {
		// The guard makes a second release a no-op.
		if (isReleased2()) return;
		entries.release();
		cached = null;
		super.release();
	}
	
	/**
	 * Returns the product type.
	 */
	public ProductType getKind() {
		return kind;
	}
	
	/**
	 * Sets the descriptor's attribute.
	 *
	 * @param key attribute key;
	 * @param value attribute value.
	 */
	public void setAttribute(String key, String value) {

		/// Check the key
		
		if (key == null) return;
		
		/// Fetch the entry
		
		DescriptorEntry entry = findEntry(key);
		if (entry == null) {
			entry = new DescriptorEntry(this);
			entry.key = key;
			entry.value = value;
			entries.add(entry);
		} else {
			entry.value = value;
		}
		
		/// Cleanup cache
		
		cached = null;
	}
	
	/**
	 * Looks for the entry with the specified key.
	 *
	 * @param key attribute key.
	 * @return entry instance or {@code null} if not found.
	 */
	private DescriptorEntry findEntry(String key) {
		DescriptorEntry entry = null;
		if (key != null) {
			for (int c=0;c<entries.size();c++) {
				DescriptorEntry e = (DescriptorEntry) entries.get(c);
				// Entries never have a null key, because setAttribute rejects null keys.
				if (e.key.equals(key)) return e;
			}
		}
		return entry;
	}
	
	/**
	 * Returns the descriptor's attribute.
	 *
	 * @param key attribute key.
	 * @return attribute.
	 */
	public String getAttribute(String key) {
		DescriptorEntry entry = findEntry(key);
		return (entry == null ? null : entry.value);
	}
	
	/**
	 * Returns the string representation of the class
	 */
	@Override
	public String toString() {
		// Sorter.sort reorders the entries in place before rendering. Entries with a null value
		// are left out, so setting a value to null renders the same as never setting it.
		if (cached == null) {
			StringBuilder bld = StringBuilderPool.borrow();
			bld.append("[");
			try {
				bld.append("type = ");
				bld.append(kind.getCode());
				Sorter.sort(entries);
				for (int c=0;c<entries.size();c++) {
					DescriptorEntry entry = (DescriptorEntry)entries.get(c);
					if ((entry.key != null) && (entry.value != null)) {
						bld.append(", ");
						bld.append(entry.key);
						bld.append(" = ");
						bld.append(entry.value);
					}
				}
			} catch (Throwable e) {
				ErrorReporter.report(e,getClass(),
					"EQT - represent the eqt descriptor");
			}
			bld.append("]");
			cached = bld.toString();
			StringBuilderPool.recycle(bld);
		}
		return cached;
	}
	
	/**
	 * Compares two descriptors.
	 *
	 * @param obj an object to compare to current class.
	 * @return {@code true} if descriptors are considered equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode both follow the rendered string. Both therefore change whenever an
		// attribute is set.
		if (obj == null) return false;
		if (obj == this) return true;
		else if (obj instanceof DerivativeDescriptor)
			return toString().equals(
				((DerivativeDescriptor) obj).toString());
		else return false;
	}
	
	/**
	 * Returns the hashcode value of the descriptor.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}

}
