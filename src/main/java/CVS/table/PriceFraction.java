package CVS.table;

/**
 * Price fraction used for the trading of this item
 * 
 * 
 */
public enum PriceFraction {

	Q1("Q1"),
	E1("E1"),
	E2("E2"),
	F1("F1"),
	D2("D2"),
	C2("C2"),
	A2("A2"),
	N1("N1"),
	/**
	 * toString gives the label, so NO_RULE prints as "NO" and valueOf(toString()) fails for it,
	 * while fromLabel round-trips.
	 */
	NO_RULE("NO"); // No fraction rules

	private String label;

	private PriceFraction(String label) {
		this.label = label;
	}

	/**
	 * Return the Fraction rule for the specified label
	 * 
	 * @param label
	 * @return the matching rule, or null if none matches
	 */
	public static PriceFraction fromLabel(String label) {
		// Exact, case-sensitive match. A null or unknown label gives null.
		for (PriceFraction fraction : allValues) {
			if (fraction.label.equals(label))
				return fraction;
		}
		// not found
		return null;
	}

	// cached result of values()
	public static PriceFraction allValues[] = values();

	/**
	 * The description of this rule
	 */
	public String toString() {
		return label;
	}

}
