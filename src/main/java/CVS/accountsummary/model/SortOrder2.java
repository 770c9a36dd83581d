package CVS.accountsummary.model;

import CVS.i18n.Messages;

/**
 * Specify sorting order.
 
 */
public enum SortOrder2 {
	
	/**
	 * Use the order in which the slices appear on the model.
	 */
	OFF("Off", "id_off"),
	
	/**
	 * Sort by {@link PieChart} slice's size. Larger is first.
	 */
	DESCENDING("Descending", "id_on");

	/**
	 * The stable text used for serialization; fromLabel matches against it.
	 */
	private final String label;
	/**
	 * Used only for the localized display text.
	 */
	private final String resourceKey;
	
	private SortOrder2(final String label, final String resKey) {
		this.label = label;
		this.resourceKey = resKey;
	}
	
	public String getLabel() {
		return label;
	}

	/**
	 * Construct an instance from a label. Used for serialization.
	 * 
	 * @param label
	 *            Descriptive label of the required instance.
	 * @return Instance for the associated label or <code>null</code> if that
	 *         particular label is not associated to the enum.
	 * @see #getLabel()
	 */
	public static SortOrder2 fromLabel(final String label) {
		// A null or empty label gives null, just like an unknown one, so callers must handle null.
		if ( (label == null) || (label.isEmpty()) )
			return null;
		for ( final SortOrder2 instance : SortOrder2.values() )
			if ( label.equals( instance.label ) )
				return instance;
		return null;
	}
	
	@Override
	public String toString() {
		// Localized, so it varies with the language; persist getLabel(), not this.
		return Messages.getMessage( "General", resourceKey );
	}
	
}
