package CVS.G.expression;

import java.util.Vector;

/**
 * Expression composer.
 * 
 *  The parser creates tree models from a simple list of math elements
 *  defined as native numbers, variables, operators, delimiters, functions
 *  and groups.
 */
class Parser2 {
	/** Constructor. */
	public Parser2() {
	}

	/**
	 * An empty vector gives the range 0..-1, which parses to null.
	 */
	public Node parse(Vector expressions) {
		return parseRange(expressions, 0, expressions.size() - 1);
	}

	/**
	 * Parse an expression list.
	 * 
	 * This method finds the operators in the expression and extracts the
	 * terms representing operands or operators. Note that the search for
	 * operators is performed using five passes on the expression, in order
	 * to take the right orders of operation for each operator (+, -, *, /
	 * and unary minus).
	 * 
	 * @param expressions the expression list.
	 * @param fromIndex the subexpression start index.
	 * @param toIndex the subexpression end index.
	 */
	private Node parseRange(Vector expressions, int fromIndex, int toIndex) {
        // The passes run from loosest to tightest binding. The first operator found becomes the
        // root, and both sides are parsed again, so tighter operators end up deeper and are
        // evaluated first. For "a - b * c" the split is at '-', with "b * c" on the right.
        NodeFactory factory = NodeFactory.getInstance();
		Expression expression = null;
		Node operandL = null;
		Node operandR = null;
		Node operator = null;

        // This do/while(false) lets each pass break out once it has a node; the loop never
        // repeats.
        do {
        	// addition
        	operator = parseBinary((byte) 0, expressions,
        			fromIndex, toIndex);

        	if (operator != null) {
        		break;
        	}

        	// subtraction
        	operator = parseBinary((byte) 1, expressions,
        			fromIndex, toIndex);

        	if (operator != null) {
        		break;
        	}

        	// multiplication
        	operator = parseBinary((byte) 2, expressions,
        			fromIndex, toIndex);

        	if (operator != null) {
        		break;
        	}

        	// division
        	operator = parseBinary((byte) 3, expressions,
        			fromIndex, toIndex);

        	if (operator != null) {
        		break;
        	}

        	// unary minus
        	operator = parseUnary((byte) 1, expressions,
        			fromIndex, toIndex);

        	if (operator != null) {
        		break;
        	}

            // With no operator in the range, only the first group, variable, constant or function
            // from fromIndex becomes the node. If none is found the result is null.
            for (int index = fromIndex; index <= toIndex; index++) {
                expression = (Expression) expressions.elementAt(index);

                // if this subexpression is a group, create a subtree from
                // the sub group, and then add it to the current tree as a
                // leaf.
                if (factory.isGroup(expression)) {
                	Vector subexpressions =
                			((ExpressionGroup) expression).getItems();

                    operandL = parseRange(subexpressions, 0,
                    		subexpressions.size() - 1);
                    // A group node keeps the group as its token and its parsed content as its
                    // single operand, which evaluateNode reads through getOperand.
                    operator = new Node(expression, operandL);

                    break;
                }

                // if this subexpression is a variable, create a variable leaf.
                if (factory.isVariable(expression)) {
                    VariableNode variable = (VariableNode) expression;
                    operator = new Node(variable);
                    break;
                }

                // if this subexpression is a constant, create a constant leaf.
                if (factory.isConstant(expression)) {
                    Constant constant = (Constant) expression;
                    operator = new Node(constant);
                    break;
                }

                // if this subexpression is a unary function, create a subtree.
                if (factory.isUnaryFunction(expression)) {
                	Vector function = ((UnaryFunction) expression).getArguments();

                    // The argument list is parsed as its own expression. An empty list gives a
                    // null operand.
                    operandL = parseRange(function, 0, function.size() - 1);
                    operator = new Node(expression, operandL);

                    break;
                }

                // if this subexpression is a binary function, create a subtree.
                if (factory.isBinaryFunction(expression)) {
                    BinaryFunction function = (BinaryFunction) expression;

                    Vector leftFunction = function.getLeftArguments();
                    Vector rightFunction = function.getRightArguments();

                    operandL = parseRange(leftFunction, 0,
                    		leftFunction.size() - 1);

                    operandR = parseRange(rightFunction, 0,
                    		rightFunction.size() - 1);

                    // Left arguments become the left child and right arguments the right child,
                    // matching the order of apply(left, right).
                    operator = new Node(expression, operandL, operandR);
                    break;
                }
            }
        } while (false);

        return operator;
	}

	/**
	 * Find a valid operator in a subexpression.
	 * 
	 * @param operatorType the operator type to find.
	 * @param expressions the expression list.
	 * @param fromIndex the subexpression start index.
	 * @param toIndex the subexpression end index.
	 */
	private Node parseBinary(byte operatorType, Vector expressions,
			int fromIndex, int toIndex) {
        NodeFactory factory = NodeFactory.getInstance();
		Node operator = null;
		Node operandL = null;
		Node operandR = null;
		Expression expression = null;

		// reverse order, so that operators of the same type are grouped
		// from left to right.
        for (int index = toIndex; index >= fromIndex; index--) {
        	expression = (Expression) expressions.elementAt(index);

            if (factory.isBinaryOperator(expression) &&
            		(factory.getOperatorType((BinaryOperator) expression) ==
            				operatorType)) {
                // An operator at either end of the range leaves that side empty. The empty side
                // parses to null and later evaluates to NaN.
                operandL = parseRange(expressions, fromIndex, index - 1);
                operandR = parseRange(expressions, index + 1, toIndex);
                operator = new Node(expression, operandL, operandR);
                break;
            }
        }

        return operator;
	}

	/**
	 * Find a valid unary operator in a subexpression.
	 * 
	 * @param operatorType the operator type to find.
	 * @param expressions the expression list.
	 * @param fromIndex the subexpression start index.
	 * @param toIndex the subexpression end index.
	 */
	private Node parseUnary(byte operatorType, Vector expressions,
			int fromIndex, int toIndex) {
        NodeFactory factory = NodeFactory.getInstance();
		Node operator = null;
		Node operand = null;
		Expression expression = null;

		// search from the start of the range; the operand follows the
		// operator.
        for (int index = fromIndex; index <= toIndex; index++) {
        	expression = (Expression) expressions.elementAt(index);

            if (factory.isUnaryOperator(expression) &&
            		(factory.getOperatorType((BinaryOperator) expression) ==
            				operatorType)) {
                // The operand is the rest of the range after the operator. A minus at the end of
                // the range gives a null operand.
                operand = parseRange(expressions, index + 1, toIndex);
                operator = new Node(expression, operand);
                break;
            }
        }

        return operator;
	}
}
