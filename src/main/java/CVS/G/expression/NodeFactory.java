package CVS.G.expression;

import java.util.Vector;

/**
 * Node factory.
 * 
 * This factory handles the creation of math expression nodes.
 * 
 * @see Node
 */
class NodeFactory {
	/** The preset binary operator functions. */
	public static final String[] BINARY_FUNCTION_NAMES = {
		"MIN", "MAX", "POW", "ROUND", "LGN"};

	/** The preset unary operator functions. */
	public static final String[] UNARY_FUNCTION_NAMES = {
		"ABS", "ACOS", "ASIN", "ATAN", "CBRT",
		"CEIL", "COS", "EXP", "FLOOR", "LOG", "LOG10",
		"SIN", "SQRT", "TAN"};

	/** The only instance of the factory. */
	private static NodeFactory instance = null;

	/** Constructor. */
	private NodeFactory() {
	}

	/** Get the default instance. */
	public static NodeFactory getInstance() {
		// Created on the first call; every later call returns that same instance.
		if (instance == null) {
			instance = new NodeFactory();
		}

		return instance;
	}

	/** Create a constant wrapper.
	 * @param value the constant to wrap.
	 */
	public Constant createConstant(double value) {
		return new Constant(value);
	}

	/** Check if an expression is a constant.
	 * @param expression the expression to check.
	 */
	public boolean isConstant(Expression expression) {
		return (expression instanceof Constant);
	}

	/** Create a variable.
	 * @param variable the variable to create.
	 */
	public VariableNode createVariable(Variable variable) {
		return new VariableNode(variable);
	}

	/** Check if an expression is a variable.
	 * @param expression the expression to check.
	 */
	public boolean isVariable(Expression expression) {
		return (expression instanceof VariableNode);
	}

	/** Create a delimiter.
	 * Delimiters have the same functionality as operators.
	 * @param delimiter the delimiter type.
	 */
	public BinaryOperator createDelimiter(byte delimiter) {
		// Only code 1, unary minus, yields a delimiter; any other code returns null.
		switch (delimiter) {
		case 1: // unary minus
			return new Negate();
		}

		return null;
	}

	/** Create an operator.
	 * @param operator the operator to create.
	 */
	public BinaryOperator createOperator(byte operator) {
		// Codes 0 to 3 are the same type codes that getOperatorType returns and that Parser2
		// searches for. Any other code returns null.
		switch (operator) {
		case 0: // addition
			return new Add();

		case 1: // subtraction
			return new Subtract();

		case 2: // multiplication
			return new Multiply();

		case 3: // division
			return new DivideOperator();
		}

		return null;
	}

	/** Check if an expression is an operator.
	 * @param expression the expression to check.
	 */
	public boolean isOperator(Expression expression) {
		// This is true for unary and binary operators alike, because UnaryOperator and
		// BinaryOperator2 both extend BinaryOperator.
		return (expression instanceof BinaryOperator);
	}

	/** Check if an operator expression is a unary operator.
	 * @param expression the expression to check.
	 */
	public boolean isUnaryOperator(Expression expression) {
		return (expression instanceof UnaryOperator);
	}

	/** Check if an operator expression is a binary operator.
	 * @param expression the expression to check.
	 */
	public boolean isBinaryOperator(Expression expression) {
		return (expression instanceof BinaryOperator2);
	}

	/** Create a unary function.
	 * @param functionName the function name.
	 * @param arguments the function arguments.
	 */
	public NamedExpression createUnaryFunction(String functionName,
			Vector arguments) {
		// Names match only by exact, case-sensitive text from UNARY_FUNCTION_NAMES. An unknown
		// name returns null, so callers must check the result.
		if (functionName.equals("ABS")) {
			return new AbsFunction(arguments);
		} else if (functionName.equals("ACOS")) {
			return new AcosFunction(arguments);
		} else if (functionName.equals("ASIN")) {
			return new AsinFunction(arguments);
		} else if (functionName.equals("ATAN")) {
			return new AtanFunction(arguments);
		} else if (functionName.equals("CBRT")) {
			return new CbrtFunction(arguments);
		} else if (functionName.equals("CEIL")) {
			return new CeilFunction(arguments);
		} else if (functionName.equals("COS")) {
			return new CosFunction(arguments);
		} else if (functionName.equals("EXP")) {
			return new ExpFunction(arguments);
		} else if (functionName.equals("FLOOR")) {
			return new FloorFunction(arguments);
		} else if (functionName.equals("LOG")) {
			return new LogFunction(arguments);
		} else if (functionName.equals("LOG10")) {
			return new Log10Function(arguments);
		} else if (functionName.equals("SIN")) {
			return new Sin(arguments);
		} else if (functionName.equals("SQRT")) {
			return new Sqrt(arguments);
		} else if (functionName.equals("TAN")) {
			return new Tan(arguments);
		}

		return null;
	}

	/** Create a binary function.
	 * @param functionName the function name.
	 * @param leftArguments the left function arguments.
	 * @param rightArguments the right function arguments.
	 */
	public NamedExpression createBinaryFunction(String functionName,
			Vector leftArguments, Vector rightArguments) {
		// Names match only by exact text from BINARY_FUNCTION_NAMES. The left arguments become the
		// first operand, and an unknown name returns null.
		if (functionName.equals("MIN")) {
			return new Min(leftArguments, rightArguments);
		} else if (functionName.equals("MAX")) {
			return new MaxFunction(leftArguments, rightArguments);
		} else if (functionName.equals("POW")) {
			return new Power(leftArguments, rightArguments);
		} else if (functionName.equals("ROUND")) {
			return new Round(leftArguments, rightArguments);
		} else if (functionName.equals("LGN")) {
			return new LogBaseFunction(leftArguments, rightArguments);
		}

		return null;
	}

	/** Check if an expression is a function.
	 * @param expression the expression to check.
	 */
	public boolean isFunction(Expression expression) {
		return (expression instanceof NamedExpression);
	}

	/** Check if a function expression is a unary function.
	 * @param expression the expression to check.
	 */
	public boolean isUnaryFunction(Expression expression) {
		return (expression instanceof UnaryFunction);
	}

	/** Check if a function expression is a binary function.
	 * @param expression the expression to check.
	 */
	public boolean isBinaryFunction(Expression expression) {
		return (expression instanceof BinaryFunction);
	}

	/** Create an expression group.
	 * 
	 * Expression groups are sequences of valid expressions.
	 * 
	 * @param items the group items.
	 */
	public ExpressionGroup createGroup(Vector items) {
		return new ExpressionGroup(items);
	}

	/** Check if an expression is a group.
	 * @param expression the expression to check.
	 */
	public boolean isGroup(Expression expression) {
		return (expression instanceof ExpressionGroup);
	}

	/** Get the type of an operator expression.
	 * @param expression the expression to check.
	 */
	public byte getOperatorType(BinaryOperator expression) {
		// Negate and Subtract both map to 1. Parser2 tells them apart through the isBinaryOperator
		// or isUnaryOperator test it makes before comparing types.
		if (expression instanceof Add) {
			return 0;
		} else if (expression instanceof Negate) {
			return 1;
		} else if (expression instanceof Subtract) {
			return 1;
		} else if (expression instanceof Multiply) {
			return 2;
		} else if (expression instanceof DivideOperator) {
			return 3;
		}

		// The value -1 matches none of the types the parser asks for, so such an operator is never
		// chosen as a split point.
		return -1;
	}
}
