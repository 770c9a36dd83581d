package CVS.G.expression;

import CVS.LifecycleObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/**
 * Expression tree wrapper.
 * 
 * The class includes methods to evaluate a tree structure representing
 * a mathematical statement.
 */
public class Expression2 extends LifecycleObject {
	private Vector names;
	private Hashtable values;
	private Node tree;
	/**
	 * dirty means value must be recomputed. setTree, setVariableValue and renameVariable set it.
	 */
	private boolean dirty;
	private double value;

	// Cache the string representations of the expression.
	private String cachedForm = null;
	private String cachedText = null;
	private Boolean cachedLinear = null;

	/** Constructor.
	 * Create an expression from a string.
	 * @param text the expression string.
	 */
	public Expression2(String text) {
		Parser parser = new Parser();
		parser.parse(text);
		Vector items = parser.execute();
		Parser2 parser2 = new Parser2();
		Node node = parser2.parse(items);
		// The parser is released once its items have been turned into a tree.
		parser.release();
		setTree(node);
	}

	/** Constructor.
	 * Create an expression from a partially compiled tree.
	 * @param root the tree root.
	 */
	Expression2(Node root) {
		setTree(root);
	}

	/** Set the tree root.
	 * @param root the tree root.
	 */
	private void setTree(Node root) {
		Vector variables = ExpressionNormalizer.getVariables(root);

		if (variables != null) {
			names = new Vector(variables.size());
			values = new Hashtable(variables.size());

			Variable variable = null;

			for (int i = 0; i < variables.size(); i++) {
				variable = (Variable) variables.elementAt(i);
				// A repeated name replaces the earlier entry in values but is added to names
				// again, so size() can exceed the number of keys getNames returns.
				values.put(variable.getName(), variable);
				names.addElement(variable.getName());
			}

			// The returned list is emptied once copied; the Variable objects stay reachable
			// through values.
			variables.clear();
		} else {
			names = new Vector(0);
			values = new Hashtable(0);
		}

		tree = root;
		dirty = true;
		cachedForm = null;
		cachedText = null;
		// value stays NaN until the first evaluate.
		value = Double.NaN;
	}

	/**
	 * Release the object.
	 */
	@Override
	public void release() {
		// do not release twice.
		if (isReleased2()) {
			return;
		}

		tree = null;
		values.clear();
		names.clear();
		super.release();
	}

	/** Get the tree root. */
	Node getTree() {
		return tree;
	}

	/** Get the expression variable names. */
	public Enumeration getNames() {
		// Hashtable key order need not match the order of names or copyNames.
		return values.keys();
	}

	/** Get a copy of the expression variable names vector. */
	public Vector copyNames() {
		return new Vector(names);
	}

	/** Get the number of variables in an expression. */
	public int size() {
		return names.size();
	}

	/** Set the current value of a variable.
	 * @param name the variable name.
	 * @param value the variable value.
	 */
	public void setVariableValue(String name, double value) {
		Variable variable = (Variable) values.get(name);

		if (variable == null) {
			return;
		}

		// An equal value keeps the cached result. Because NaN != NaN, setting NaN always marks the
		// expression dirty.
		if (variable.getValue() != value) {
			variable.setValue(value);
			dirty = true;
			cachedText = null;
		}
	}

	/** Get the current value of a variable.
	 * @param name the variable name.
	 */
	public double getVariableValue(String name) {
		Variable variable = (Variable) values.get(name);

		if (variable == null) {
			return Double.NaN;
		}

		return variable.getValue();
	}

	/** Rename a variable (e.g. when it is swapped with other variable).
	 * @param oldName the old name of the variable.
	 * @param newName the new name of the variable.
	 */
	public void renameVariable(String oldName, String newName) {
		// oldName must be non-null. A missing variable or a null newName leaves everything
		// unchanged.
		if (oldName.equals(newName)) {
			return;
		}

		Variable variable = (Variable) values.get(oldName);
		if (variable == null || newName == null) return;
		variable.setName(newName);
		values.put(newName, variable);
		values.remove(oldName);
		dirty = true;
		cachedText = null;
		cachedForm = null;
		int i = -1;
		// Every occurrence in names is replaced, including repeated ones.
		while ((i = names.indexOf(oldName)) >= 0) {
			names.setElementAt(newName, i);
		}
	}

	/** Get the tree solution (using the current value of the variables). */
	public double evaluate() {
		if (dirty) {
			updateValue();
		}

		// dirty is cleared only after the value has been recomputed or was already current.
		dirty = false;
		return value;
	}

	/** Update the tree solution. */
	private void updateValue() {
		value = evaluateNode(tree);
	}

	/**
	 * Evaluate a tree node.
	 * @param node the tree to evaluate.
	 */
	private double evaluateNode(Node node) {
		// An empty subtree, such as a missing operand, evaluates to NaN.
		if (node == null) {
			return Double.NaN;
		}

		NodeFactory factory = NodeFactory.getInstance();
		double operand;

		if (factory.isConstant(node.getToken())) {
			return ((Constant) node.getToken()).getValue();
		} else if (factory.isVariable(node.getToken())) {
			return ((VariableNode) node.getToken()).getVariable().getValue();
		} else if (factory.isGroup(node.getToken())) {
			// A group keeps its parsed content as its single operand.
			return evaluateNode(node.getOperand());
		} else if (factory.isBinaryOperator(node.getToken())) {
			double left = evaluateNode(node.getLeft());
			double right = evaluateNode(node.getRight());
			return ((BinaryOperator2) node.getToken()).apply(left, right);
		} else if (factory.isUnaryOperator(node.getToken())) {
			operand = evaluateNode(node.getOperand());
			return ((UnaryOperator) node.getToken()).apply(operand);
		} else if (factory.isUnaryFunction(node.getToken())) {
			operand = evaluateNode(node.getOperand());
			return ((UnaryFunction) node.getToken()).apply(operand);
		} else if (factory.isBinaryFunction(node.getToken())) {
			double left = evaluateNode(node.getLeft());
			double right = evaluateNode(node.getRight());
			return ((BinaryFunction) node.getToken()).apply(left, right);
		}

		return Double.NaN;
	}

	/** Test if the tree can be reduced to the product/sum arrangement. */
	public boolean isLinear() {
		if (cachedLinear != null) {
			return cachedLinear.booleanValue();
		}

		// The result of hasDivOperator is computed once and then returned as cached.
		cachedLinear = ExpressionNormalizer.hasDivOperator(tree);
		return cachedLinear.booleanValue();
	}

	/** Get the expression canonical form. */
	public String getCanonicalForm() {
		if (cachedForm == null) {
			cachedForm = ExpressionNormalizer.toText(tree, false);
		}
		
		return cachedForm;
	}

	/** Get the expression string representation without parenthesis. */
	@Override
	public String toString() {
		return getCanonicalForm();
	}

	/** Two expresions are equal if their canonical form text are equal. */
	@Override
	public boolean equals(Object obj) {
		try {
			Expression2 temp = (Expression2) obj;

			if (temp == this) {
				return true;
			}

			// Equality compares canonical text. A null or non-Expression2 argument throws here and
			// is caught, so the result is false.
			return temp.toString().equals(toString());
		} catch (Throwable cause) {
			return false;
		}
	}

	/**
	 * Returns the hash code of an Expression2 instance.
	 * 
	 * The hash code is calculated consistently with the equals
	 * method.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		toString();
		// The hash comes from the same canonical text as equals, so equal expressions hash alike.
		result = prime * result + Objects.hashCode(toString());
		return result;
	}
}
