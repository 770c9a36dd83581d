package CVS.G.expression;

/**
 * Variable node class.
 */
class VariableNode extends Expression {
	private Variable variable;

	/**
	 * Constructor.
	 * @param variable the node variable.
	 */
	public VariableNode(Variable variable) {
		// The reference is stored as given, so setValue on that Variable changes what this node
		// reads.
		this.variable = variable;
	}

	/** Get the node variable. */
	public Variable getVariable() {
		return variable;
	}

	/** Get the variable name. */
	@Override
	public String toString() {
		return variable.getName();
	}
}
