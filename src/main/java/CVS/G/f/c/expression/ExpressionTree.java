/*
 * Builds an expression tree from a list of tokens and evaluates it. Variable tokens are replaced
 * with their values from a VariableMap, and the resulting list is kept in nodes. buildTree turns
 * that list into LeafNode, OperatorExpression and BinaryNode objects using an operand stack and an
 * operator stack ordered by precedence. Each OperatorExpression and BinaryNode is built with this
 * tree as its argument. compareObjects picks a typed comparison from the runtime classes of two
 * values, unwrapping Money, CurrencyAmount and PriceValue and falling back to comparing strings.
 * The negation flag from NegatableExpression changes how letter case is handled in string and
 * contract comparisons.
 */
package CVS.G.f.c.expression;

import CVS.util.DateTime;
import CVS.util.TextUtils;
import CVS.util.DebugLogger;
import CVS.util.filter.common.values.CurrencyAmount;
import CVS.pricing.DateTimeValue;
import CVS.util.filter.common.values.DisplayValue;
import CVS.pricing.PriceValue;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;

import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

public class ExpressionTree extends NegatableExpression {
	/**
	 * Token list after variable substitution, in input order. buildTree, toExpression and toString
	 * all read it, and each entry is cast to Evaluable, so values taken from the map must be
	 * Evaluable too.
	 */
	protected Vector nodes = new Vector();
	/**
	 * Stays null when the token list is empty.
	 */
	protected Expression root;

	public ExpressionTree(LinkedList expression, VariableMap map) {
		// Unchecked cast: every element of the incoming list is treated as an Evaluable.
		for (Evaluable node : (LinkedList<Evaluable>) expression) {
			if (node instanceof Variable) {
				Object object = map.get(((Variable) node).getName());
				nodes.add(object);
			} else {
				nodes.add(node);
			}
		}
		// The tree is built only once all variables have been substituted, so leaves hold the
		// mapped values rather than the Variable tokens.
		root = buildTree(nodes);
		if (root != null) {
			DebugLogger.log("Tree Created");
			DebugLogger.log(root.toString());
		}

	}

	@Override
	public Object evaluate() throws EvaluationException {
		// An empty expression evaluates to null rather than to a Boolean.
		if (root != null) {
			return root.evaluate();

		} else {
			return null;
		}
	}

	@Override
	public String toExpression() {
		StringBuffer b = new StringBuffer();

		// Each token's text is followed by one space, including the last, so three tokens give
		// three pieces, each ending in a space.
		for (int i = 0; i < nodes.size(); i++) {
			b.append(((Evaluable) nodes.get(i)).toExpression());
			b.append(" ");
		}
		return b.toString();
	}
	
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();

		for (int i = 0; i < nodes.size(); i++) {
			// Only tokens of arity 1 are padded with a space on each side; all other tokens are
			// joined with no separator.
			if (((Evaluable) nodes.get(i)).getArity() == 1){
				b.append(" ");
				b.append(((Evaluable) nodes.get(i)).toExpression());
				b.append(" ");
			}else{
				b.append(((Evaluable) nodes.get(i)).toExpression());
			}
		}
		return b.toString();
	}

	/**
	 * Branches are tried in order and the first match wins, so the ordering sets the meaning. A
	 * SET operator always goes to evaluateLogical whatever the value types are. A Number paired
	 * with a String is compared as text. Any Throwable is printed and the result becomes false.
	 */
	Object compareObjects(Operator op, Object nodeValue,
			Object compValue) {
		try {
			if (op.getKind() == OperatorKind.SET) {

				return evaluateLogical(op, nodeValue, compValue);
			} else if (nodeValue instanceof Number && compValue instanceof Number) {
				return compareNumbers(op, (Number) nodeValue, (Number) compValue);
			} else if (nodeValue instanceof String && compValue instanceof String) {
				return compareStrings(op, (String) nodeValue,
						(String) compValue);
			} else if (nodeValue instanceof Number && compValue instanceof String) {
				return compareStrings(op, nodeValue.toString(),
						(String) compValue);
			} else if (nodeValue instanceof String && compValue instanceof Number) {
				return compareStrings(op, (String) nodeValue,
						compValue.toString());
			} else if (nodeValue instanceof DateTimeValue
					&& compValue instanceof DateTimeValue) {
				return compareDateTimes(op, (DateTimeValue) nodeValue,
						(DateTimeValue) compValue);
			} else if (nodeValue instanceof DateTime
					&& compValue instanceof DateTimeValue) {
				return compareDateTimeContract(op, (DateTime) nodeValue,
						(DateTimeValue) compValue);
			} else if (nodeValue instanceof PriceValue
					&& compValue instanceof PriceValue) {
				return comparePriceValues(op, (PriceValue) nodeValue,
						(PriceValue) compValue);
			} else if (nodeValue instanceof Number
					&& compValue instanceof PriceValue) {
				// Recursion re-dispatches on the type returned by getValue, so a Number can be
				// compared with a wrapped price.
				return compareObjects(op, (Number) nodeValue,
						((PriceValue) compValue).getValue());
			} else if (nodeValue instanceof PriceValue
					&& compValue instanceof Number) {
				return compareObjects(op, ((PriceValue) nodeValue).getValue(),
						(Number) compValue);
			} else if (compValue instanceof DisplayValue) {
				return compareDisplay(op, nodeValue, (DisplayValue) compValue);
			} else if (nodeValue instanceof CurrencyAmount
					&& compValue instanceof CurrencyAmount) {
				return compareCurrency(op, (CurrencyAmount) nodeValue,
						(CurrencyAmount) compValue);
			} else if (nodeValue instanceof Money) {
				return compareObjects(op, ((Money) nodeValue).getAmount(),
						compValue);

			} else if (compValue instanceof Money) {
				return compareObjects(op, nodeValue, ((Money) compValue)
						.getAmount());
			} else if (nodeValue instanceof CurrencyAmount) {
				return compareObjects(op, ((CurrencyAmount) nodeValue)
						.getAmount(), compValue);
			} else if (compValue instanceof CurrencyAmount) {
				return compareObjects(op, nodeValue, ((CurrencyAmount) compValue)
						.getAmount());
			}
			// Boolean expression
			else if (compValue instanceof Boolean && nodeValue instanceof  Boolean) {
				return evaluateBooleanOp(op, (Boolean) nodeValue,
						(Boolean) compValue);
			} else if (nodeValue instanceof Contract
					&& compValue instanceof Contract) {
				return compareContract(op, nodeValue, compValue);
			} else if (nodeValue instanceof Contract
					&& compValue instanceof String) {
				return compareContract(op, nodeValue, compValue);
			} else if (nodeValue instanceof EvaluatorProvider) {
				OperatorEvaluator ev = ((EvaluatorProvider) nodeValue)
						.getEvaluator();
				if (compValue instanceof EvaluatorProvider) {
					return ev.apply(op, (EvaluatorProvider) nodeValue,
							(EvaluatorProvider) compValue);

				} else if (compValue instanceof Number) {
					return ev.apply(op, (EvaluatorProvider) nodeValue,
							(Number) compValue);
				} else if (compValue instanceof String) {
					return ev.apply(op, (EvaluatorProvider) nodeValue,
							(String) compValue);
				}
			}
			// Fallback for all other type pairs. String.valueOf turns null into "null", so null
			// values are compared as that text.
			return compareStrings(op, String.valueOf(nodeValue), String
					.valueOf(compValue));

		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	/**
	 * Both values are widened to double, so 5 and 5.0 give a compare result of 0 and EQUALS is
	 * true. Double.compare orders NaN above every other value and counts it equal to itself.
	 */
	private Object compareNumbers(Operator op, Number nodeValue,
			Number compValue) {
		double node = nodeValue.doubleValue();
		double comp = compValue.doubleValue();
		int result = Double.compare(node, comp);

		if (op == Operator.GREATER) {
			return (result > 0);
		} else if (op == Operator.LESS) {
			return (result < 0);
		} else if (op == Operator.EQUALS) {
			return (result == 0);
		} else if (op == Operator.GREATER_EQUAL) {
			return (result >= 0);
		} else if (op == Operator.LESS_EQUAL) {
			return (result <= 0);
		} else if (op == Operator.NOT_EQUALS) {
			return (result != 0);
		} else{
			// Operators not listed yield the integer 0, not a Boolean.
			return 0;
		}
			
	}

	private Object compareStrings(Operator op, String nodeValue,
			String compValue) {
		// Without negation, both sides are lowercased, so "ABC" EQUALS "abc" is true. With
		// negation, the comparison keeps case and the same test is false.
		if(!isNegated()){
			nodeValue=nodeValue.toLowerCase();
			compValue=compValue.toLowerCase();
		}
		if (op == Operator.GREATER) {
			return (nodeValue.compareTo(compValue) > 0);
		} else if (op == Operator.LESS) {
			return (nodeValue.compareTo(compValue) < 0);
		} else if (op == Operator.EQUALS) {
			return (nodeValue.equals(compValue));
		} else if (op == Operator.GREATER_EQUAL) {
			return (nodeValue.compareTo(compValue) >= 0);
		} else if (op == Operator.LESS_EQUAL) {
			return (nodeValue.compareTo(compValue) <= 0);
		} else if (op == Operator.NOT_EQUALS) {
			return (!(nodeValue.equals(compValue)));
		} else if (op == Operator.CONTAINS) {
			// CONTAINS and STARTS_WITH test whether the right value occurs inside the left value
			// or at its start.
			return (nodeValue.indexOf(compValue) >= 0);
		} else if (op == Operator.STARTS_WITH) {
			return (nodeValue.startsWith(compValue));
		} else{
			return 0;
		}
	}

	// Category keywords that should be compared against contract category (futures, options, ...)
	private boolean isCategoryKeyword(String value) {
		// Matching is case-insensitive, so "Futures" and "FX" both count as keywords.
		return value.equalsIgnoreCase("futures")
				|| value.equalsIgnoreCase("options")
				|| value.equalsIgnoreCase("strategies")
				|| value.equalsIgnoreCase("equities")
				|| value.equalsIgnoreCase("fx");
	}

	private String categoryName(Contract contract) {
		// The factory tests run in this order and the first match wins. A contract that matches
		// none of them gives null.
		if (ContractFactory.getInstance().isFuture(contract))
			return "futures";
		else if (ContractFactory.getInstance().isOption(contract))
			return "options";
		else if (ContractFactory.getInstance().isStrategy(contract))
			return "strategies";
		else if (ContractFactory.getInstance().isEquity(contract))
			return "equities";
		else if (ContractFactory.getInstance().isRate(contract))
			return "fx";
		else
			return null;
	}

	/**
	 * Only EQUALS and NOT_EQUALS are supported. A contract with no known category gives false for
	 * both operators.
	 */
	private Boolean compareCategory(Operator op, Contract con, String words) {
		String cat = categoryName(con);
		if (cat == null) return Boolean.FALSE;
		if (op == Operator.EQUALS) {
			return cat.equalsIgnoreCase(words);
		}
		else if (op == Operator.NOT_EQUALS) {
			return !cat.equalsIgnoreCase(words);
		}
		return Boolean.FALSE;
	}

	/**
	 * Order of checks: category keyword first (case-insensitive), then the case-sensitive
	 * EXCHANGE- and CAT- prefixes, and only after those a comparison by contract name.
	 */
	private Object compareContract(Operator op, Object value, Object compValue) {
		if (compValue instanceof String && isCategoryKeyword((String) compValue)) {
			return compareCategory(op, (Contract) value, (String) compValue);
		}
		if (compValue instanceof String && isExchangeKey((String) compValue)){
			return matchesExchange(op, (Contract) value, (String) compValue);
		}
		if(compValue instanceof String && isCategoryKey((String) compValue)){
			return matchesCategory(op, (Contract) value, (String) compValue);
		}
		
		String nodeValue = ((Contract) value).getName();
		String compString = "";
		if (compValue instanceof Contract){
			compString=((Contract) compValue).getName();
		}else{
			compString= (String) compValue;
		}

		// Only the right-hand text is uppercased, and only when not negated. The contract name
		// keeps its case, so "abc" matches a contract named "ABC" only without negation.
		if(!isNegated()){
			compString=compString.toUpperCase();
		}
		
		if (op == Operator.GREATER) {
			return (nodeValue.compareTo(compString) > 0);
		} else if (op == Operator.LESS) {
			return (nodeValue.compareTo(compString) < 0);
		} else if (op == Operator.EQUALS) {
			return (nodeValue.equals(compString));
		} else if (op == Operator.GREATER_EQUAL) {
			return (nodeValue.compareTo(compString) >= 0);
		} else if (op == Operator.LESS_EQUAL) {
			return (nodeValue.compareTo(compString) <= 0);
		} else if (op == Operator.NOT_EQUALS) {
			return (!(nodeValue.equals(compString)));
		} else if (op == Operator.CONTAINS) {
			return (nodeValue.indexOf(compString) >= 0);
		} else if (op == Operator.STARTS_WITH) {
			return (nodeValue.startsWith(compString));
		} else{
			return 0;
		}
	}

	/**
	 * Compares the instrument's exchange code with the text after EXCHANGE- in the key, as taken
	 * by TextUtils.textAfter. The match is case-sensitive, and operators other than the four
	 * listed give false.
	 */
	public static boolean matchesExchange(Operator op,Contract c, String exchKey) {
		String nodeValue = c.getInstrument().getExchangeCode();
		String exch = TextUtils.textAfter(exchKey, "EXCHANGE-");
		if (op == Operator.EQUALS) {
			return (nodeValue.equals(exch));
		} else if (op == Operator.NOT_EQUALS) {
			return (!(nodeValue.equals(exch)));
		} else if (op == Operator.CONTAINS) {
			return (nodeValue.contains(exch));
		} else if (op == Operator.STARTS_WITH) {
			return (nodeValue.startsWith(exch));
		}
		return false;
	}
	/**
	 * Same scheme as matchesExchange, but it compares the instrument short code with the text
	 * after CAT-.
	 */
	public static boolean matchesCategory(Operator op,Contract c, String catKey) {
		String nodeValue = c.getInstrument().getShortCode();
		String cat = TextUtils.textAfter(catKey, "CAT-");
		if (op == Operator.EQUALS) {
			return (nodeValue.equals(cat));
		} else if (op == Operator.NOT_EQUALS) {
			return (!(nodeValue.equals(cat)));
		} else if (op == Operator.CONTAINS) {
			return (nodeValue.contains(cat));
		} else if (op == Operator.STARTS_WITH) {
			return (nodeValue.startsWith(cat));
		}
		return false;
	}
	/**
	 * Case-sensitive prefix test, so "exchange-X" is not treated as an exchange key.
	 */
	public static boolean isExchangeKey(String astring) {
		return astring.startsWith("EXCHANGE-");
	}
	public static boolean isCategoryKey(String astring) {
		return astring.startsWith("CAT-");
	}

	/**
	 * Only AND and OR are handled, and both inputs are unboxed. Any other operator gives false.
	 */
	private Object evaluateBooleanOp(Operator op, Boolean nodeValue,
			Boolean compValue) {
		if (op == Operator.AND) {
			return ((nodeValue) && (compValue));
		} else if (op == Operator.OR) {
			return ((nodeValue) || (compValue));
		} else{
			return false;
		}
	}

	private boolean comparePriceValues(Operator op, PriceValue nodeValue,
			PriceValue compValue) {
		// The sign of PriceValue.compare decides the result. The operator only chooses which sign
		// counts as true.
		int result = nodeValue.compare(compValue);

		if (op == Operator.GREATER) {
			return (result > 0);
		} else if (op == Operator.LESS) {
			return (result < 0);
		} else if (op == Operator.EQUALS) {
			return (result == 0);
		} else if (op == Operator.GREATER_EQUAL) {
			return (result >= 0);
		} else if (op == Operator.LESS_EQUAL) {
			return (result <= 0);
		} else if (op == Operator.NOT_EQUALS) {
			return (result != 0);
		} else{
			return false;
		}

	}

	private boolean compareDateTimes(Operator op, DateTimeValue nodeValue,
			DateTimeValue compValue) {
		// Uses the same sign mapping as comparePriceValues, applied to DateTimeValue.compare.
		int result = nodeValue.compare(compValue);

		if (op == Operator.GREATER) {
			return (result > 0);
		} else if (op == Operator.LESS) {
			return (result < 0);
		} else if (op == Operator.EQUALS) {
			return (result == 0);
		} else if (op == Operator.GREATER_EQUAL) {
			return (result >= 0);
		} else if (op == Operator.LESS_EQUAL) {
			return (result <= 0);
		} else if (op == Operator.NOT_EQUALS) {
			return (result != 0);
		} else{
			return false;
		}
	}

	// the comparison runs from the value side, so the result is mirrored
	private boolean compareDateTimeContract(Operator op, DateTime expDate,
			DateTimeValue mdDate) {
		// The arguments are reversed, so the tests are swapped. If compare follows the usual sign
		// convention, a later expDate makes the result negative, and GREATER is then true.
		int result = mdDate.compare(expDate);
		if (op == Operator.GREATER) {
			return (result < 0);
		} else if (op == Operator.LESS) {
			return (result > 0);
		} else if (op == Operator.EQUALS) {
			return (result == 0);
		} else if (op == Operator.GREATER_EQUAL) {
			return (result <= 0);
		} else if (op == Operator.LESS_EQUAL) {
			return (result >= 0);
		} else if (op == Operator.NOT_EQUALS) {
			return (result != 0);
		} else{
			return false;
		}
	}

	/**
	 * The DisplayValue is treated as an inclusive range from low to high. Take 10..20: 15 and 20
	 * both give EQUALS true. 25 gives NOT_EQUALS true because it is above high. LESS and
	 * LESS_EQUAL compare against low only, while GREATER and GREATER_EQUAL compare against high
	 * only.
	 */
	private boolean compareDisplay(Operator op, Object nodeValue,
			DisplayValue compValue) {

		if (op == Operator.EQUALS) {
			Object lo = compValue.getLow();
			Object hi = compValue.getHigh();

			// Each bound is compared through compareObjects, so low and high may be any type that
			// method dispatches on. The result is cast to Boolean.
			if ((Boolean) compareObjects(Operator.GREATER_EQUAL, nodeValue,
					lo)) {
				return (Boolean) compareObjects(Operator.LESS_EQUAL, nodeValue,
						hi);
			} else {
				return false;
			}
		} else if (op == Operator.NOT_EQUALS) {
			Object lo = compValue.getLow();
			Object hi = compValue.getHigh();

			boolean less = (Boolean) compareObjects(Operator.LESS, nodeValue,
					lo);
			
			boolean greater = (Boolean) compareObjects(Operator.GREATER,
					nodeValue, hi);
			return (less || greater);

		} else if (op == Operator.LESS) {
				Object lo = compValue.getLow();
			return (Boolean) compareObjects(Operator.LESS, nodeValue, lo);

		} else if (op == Operator.LESS_EQUAL) {
			Object lo = compValue.getLow();
			return (Boolean) compareObjects(Operator.LESS_EQUAL, nodeValue, lo);

		} else if (op == Operator.GREATER_EQUAL) {
			Object hi = compValue.getHigh();

			return (Boolean) compareObjects(Operator.GREATER_EQUAL, nodeValue,
					hi);
		} else if (op == Operator.GREATER) {
			Object hi = compValue.getHigh();

			return (Boolean) compareObjects(Operator.GREATER, nodeValue, hi);
		}
		return false;
	}

	/**
	 * Works only on Boolean operands: PLUS returns the operand and MINUS negates it. Any other
	 * operand or operator gives false.
	 */
	final Object evaluateUnary(Operator op, Object operand) {
		Object value = false;
		if (operand instanceof Boolean) {
			if (op == Operator.PLUS) {
				value = operand;
			}
			if (op == Operator.MINUS) {
				value = !((Boolean) operand);
			}
		}
		return value;
	}

	/**
	 * For Boolean operands, PLUS acts as AND and MINUS as "left and not right". For example, true
	 * MINUS false is true and true MINUS true is false. Non-Boolean operands give false.
	 */
	private Object evaluateLogical(Operator op, Object left, Object right) {
		Boolean val = false;
		if (left instanceof Boolean && right instanceof Boolean) {
			if (op == Operator.PLUS) {
				val = ((Boolean) left && (Boolean) right);
			}
			if (op == Operator.MINUS) {
				val = ((Boolean) left && !((Boolean) right));
			}
		}
		return val;
	}

	private boolean compareCurrency(Operator op, CurrencyAmount nodeValue,
			CurrencyAmount compValue) {
		// Uses the same sign mapping as the other typed comparisons, applied to
		// CurrencyAmount.compare.
		int result = nodeValue.compare(compValue);

		if (op == Operator.GREATER) {
			return (result > 0);
		} else if (op == Operator.LESS) {
			return (result < 0);
		} else if (op == Operator.EQUALS) {
			return (result == 0);
		} else if (op == Operator.GREATER_EQUAL) {
			return (result >= 0);
		} else if (op == Operator.LESS_EQUAL) {
			return (result <= 0);
		} else if (op == Operator.NOT_EQUALS) {
			return (result != 0);
		} else{
			return false;
		}
	}

	/**
	 * Builds the tree with two stacks. Non-operator tokens are wrapped in LeafNode and pushed as
	 * operands. An operator is pushed if the stack is empty, if it is OPEN_BRACKET, or if its
	 * precedence is higher than the top operator's; otherwise the top operator is reduced, and
	 * this repeats. For example, with a, >, 5 the final drain gives a BinaryNode with left a and
	 * right 5.
	 */
	private Expression buildTree(Vector v) {
		if (v.isEmpty()) {
			return null;
		}
		Stack operandStack = new Stack();
		Stack opStack = new Stack();

		Expression newNode;
		Expression result = null;

		int n = 0;

		do { // add all nodes to build tree
			Expression tmpExr;
			Evaluable v1 = ((Evaluable) v.get(n));
			if (v1 instanceof Operator) {

				boolean added = false;
				// Repeats reductions until the incoming operator is placed or consumed.
				do {
					if (opStack.isEmpty() || v1 == Operator.OPEN_BRACKET) {
						opStack.push(v1);
						added = true;
					} else if (((Operator) v1).getPrecedence() > ((Operator) opStack
							.peek()).getPrecedence()) {
						opStack.push((Operator) v1);
						added = true;
					} else { // combine the top expressions using the top
						// operator
						Operator activeOp = ((Operator) opStack.pop());
						// Popping OPEN_BRACKET ends the loop without pushing the incoming
						// operator, so the bracket and the incoming token are consumed together.
						if (activeOp == Operator.OPEN_BRACKET) {
							added = true;
						} else if (activeOp.getNotation() == Notation.UNARY) {
							tmpExr = (Expression) operandStack.pop(); // operand
							newNode = new OperatorExpression(this);
							((OperatorExpression) newNode).operand = tmpExr;
							((OperatorExpression) newNode).operator = activeOp;
							operandStack.push(newNode);
						} else if(activeOp.getKind() == OperatorKind.SET && operandStack.size()>=2){
							Expression op1 = (Expression) operandStack.pop();
							Expression op2 = (Expression) operandStack.pop();
							newNode = new BinaryNode(this);
							((BinaryNode)newNode).left  = op2;
							((BinaryNode)newNode).right = op1;
							((BinaryNode)newNode).operator = activeOp;
							operandStack.push(newNode);
						}else if(activeOp.getKind() == OperatorKind.SET){
							
							tmpExr = (Expression) operandStack.pop(); // operand
							newNode = new OperatorExpression(this);
							((OperatorExpression) newNode).operand = tmpExr;
							((OperatorExpression) newNode).operator = activeOp;
							operandStack.push(newNode);
						} else {
							Expression op1 = (Expression) operandStack.pop();
							Expression op2 = (Expression) operandStack.pop();
							newNode = new BinaryNode(this);
							((BinaryNode)newNode).left  = op2;
							((BinaryNode)newNode).right = op1;
							((BinaryNode)newNode).operator = activeOp;
							operandStack.push(newNode);
						}
					}
				} while (!added);

			} else {
				LeafNode exprNode = new LeafNode();
				exprNode.node = v1;
				operandStack.push(exprNode);
			}

		} while (++n < v.size());

		// Reduces the operators still stacked after the last token, applying the same SET rule for
		// two operands versus one.
		while (!(opStack.isEmpty())) {
			Operator curOp2 = (Operator) opStack.pop();
			if (curOp2.getKind() == OperatorKind.SET) {
				if(operandStack.size()>=2){
				Expression op1 = (Expression) operandStack.pop();
				Expression op2 = (Expression) operandStack.pop();
				newNode = new BinaryNode(this);
				((BinaryNode)newNode).left  = op2;
				((BinaryNode)newNode).right = op1;
				((BinaryNode)newNode).operator = curOp2;
				operandStack.push(newNode);
				} else{
					Expression tmpExr = (Expression) operandStack.pop(); 
					newNode = new OperatorExpression(this);
					((OperatorExpression) newNode).operand = tmpExr;
					((OperatorExpression) newNode).operator = curOp2;
					operandStack.push(newNode);
				}
			} else {
				Expression op1 = (Expression) operandStack.pop();
				Expression op2 = (Expression) operandStack.pop();
				newNode = new BinaryNode(this);
				((BinaryNode)newNode).left  = op2;
				((BinaryNode)newNode).right = op1;
				((BinaryNode)newNode).operator = curOp2;
				operandStack.push(newNode);
			}
		}

		// After all reductions, the top remaining operand is the whole expression.
		result = (Expression) operandStack.pop();

		operandStack.clear();
		opStack.clear();

		return result;
	}

	@Override
	public int getArity() {
		return 3;
	}


	/**
	 * @return the root
	 */
	public Expression getRoot() {
		// Null when the tree was built from an empty token list.
		return root;
	}


}
