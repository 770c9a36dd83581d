package CVS.G.expression;

/**
 * Expression tree node.
 */
class Node {
	/**
	 * For single-operand tokens (groups, unary operators, unary functions) the child is stored in
	 * left and right stays null.
	 */
	private Expression token;
	private Node left;
	private Node right;

	/** Constructor. */
	public Node(Expression token) {
		this(token, null, null);
	}

	/**
	 * Constructor.
	 *
	 * @param token the tree token.
	 * @param operand the token operand.
	 */
	public Node(Expression token, Node operand) {
		this(token, operand, null);
	}

	/**
	 * Constructor.
	 *
	 * @param token the tree token.
	 * @param left the left operand.
	 * @param right the right operand.
	 */
	public Node(Expression token, Node left, Node right) {
		this.token = token;
		this.left = left;
		this.right = right;
	}

	/** Get the token. */
	public Expression getToken() {
		return token;
	}

	/** Get the left operand. */
	public Node getLeft() {
		return left;
	}

	/** Get the right operand. */
	public Node getRight() {
		return right;
	}

	/** Get the operand associated with a unary token. */
	public Node getOperand() {
		// This returns the same child as getLeft, for tokens that take one operand.
		return left;
	}
}
