package CVS.G.expression;

/**
 * Variable class.
 * 
 * A variable is simply a value associated with a name.
 */
class Variable {
	private String name;
	private double value;

	/**
	 * Constructor.
	 *
	 * The initial value is initialized to NaN.
	 *
	 * @param name the variable name.
	 */
	public Variable(String name) {
		// NaN marks a value not yet set, so arithmetic that uses it yields NaN until setValue is
		// called.
		this(name, Double.NaN);
	}

	/**
	 * Constructor.
	 *
	 * @param name the variable name.
	 * @param value the initial variable value.
	 */
	public Variable(String name, double value) {
		this.value = value;
		this.name = name;
	}

	/** Get the variable name. */
	public String getName() {
		return name;
	}

	/**
	 * Set the variable name.
	 * @param name the variable name.
	 */
	public void setName(String name) {
		// Maps keyed by the old name are not updated here; Expression2.renameVariable re-keys its
		// own table.
		this.name = name;
	}

	/** Get the variable value. */
	public double getValue() {
		return value;
	}

	/**
	 * Set the variable value.
	 * @param value the variable value.
	 */
	public void setValue(double value) {
		this.value = value;
	}
}
