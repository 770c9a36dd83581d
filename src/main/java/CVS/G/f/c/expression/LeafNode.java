package CVS.G.f.c.expression;

/**
 * A leaf node in the tree
 * 
 */

public class LeafNode extends Expression {
	protected Evaluable node;

	@Override
	Object evaluate() throws EvaluationException {
		// The node must be set before evaluation; evaluation delegates to it directly.
		return node.evaluate();
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();
		b.append(node.toExpression());
		return b.toString();
	}



	/**
	 * @return the node
	 */
	public Evaluable getNode() {
		return node;
	}

}
