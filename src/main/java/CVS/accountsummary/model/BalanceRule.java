package CVS.accountsummary.model;

import CVS.i18n.Messages;

/**
 * 
 * How the value should be applied to the total
 * 
 *
 */
public enum BalanceRule {
	
	/**
	 * Applied as a positive number
	 */
	ADDITION("ADDITION", "id_add_to_total"),
	
	/**
	 * Applied as a negative number
	 */
	SUBTRACTION("SUBTRACTION", "id_extract_from_total"),
	
	NEUTRAL("NEUTRAL", "id_neutral_to_the_total");

	private final String resourceKey;
	/**
	 * This label is what Slice stores under "Rule"; changing it stops stored slices from resolving
	 * to this constant.
	 */
	private final String label;
	
	private BalanceRule(final String label, final String resKey) {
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
	public static BalanceRule fromLabel(final String label) {
		// A null or empty label gives null, so Slice.getRule can return null.
		if ( (label == null) || (label.isEmpty()) )
			return null;
		for ( final BalanceRule instance : BalanceRule.values() )
			if ( label.equals( instance.label ) )
				return instance;
		// Also accept the misspelled label.
		if ( label.equals( "SUBSTRACTION" ) )
			return SUBTRACTION;
		return null;
	}
	
	@Override
	public String toString() {
		// Localized display text; it is never used for storage.
		return Messages.getMessage( "General", resourceKey );
	}
	
}
