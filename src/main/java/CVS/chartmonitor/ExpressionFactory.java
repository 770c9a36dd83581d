package CVS.chartmonitor;

public class ExpressionFactory {

	/**
	 * Order matters: numbers first, then OHLC names, then dotted names. That way "1.5" is never
	 * split at its dot.
	 */
	public static Expression parseOperand(final String token) {

		try {
			final double val = Double.parseDouble(token);
			return new NumberToken(val);
		} catch ( Throwable t ) {
			// not a number: parsed as a name below
		}

		// check for the OHLC keywords
		if (isOhlcName(token)) {
			// OHLC names are upper-cased, so "close" becomes "CLOSE". ConditionCompiler matches
			// them ignoring case.
			return new TextToken(token.toUpperCase());
		}

		// find the index of the '.'
		// first we must ignore anything between '(' and ')'
		int level = 0;
		int pos = -1;
		int i = 0;
		while (i < token.length()) {
			final char c = token.charAt(i);
			if (c == '(') {
				level++;
			} else if (c == ')') {
				level--;
			} else if ((c == '.') && (level == 0)) {
				// pos ends at the last dot outside parentheses. Example: "MA(1.5).value" splits
				// into "MA(1.5)" and "value".
				pos = i;
			}
			i++;
		}

		// split at the '.'
		if (pos > 0) {
			final String indicator = token.substring(0, pos);
			final String parameter = token.substring(pos + 1);
			return new DottedName(indicator, parameter);
		}
		return new DottedName(token);
	}

	public static Expression parseScaledOperand(final String scalingInfo, final char priceFormat) {

		// Only tokens containing '^' with a non-blank price format go through the price codec. A
		// NaN result falls back to plain parsing.
		if ((scalingInfo.indexOf('^') > -1) && (priceFormat != ' ')) {
			final double result = CVS.contract.PriceCodec.parseValue(priceFormat, scalingInfo);
			if (!Double.isNaN(result)) {
				return new NumberToken(result, priceFormat);
			}
		}

		return parseOperand(scalingInfo);
	}

	private static boolean isOhlcName(final String token) {
		return token.equalsIgnoreCase("open") || token.equalsIgnoreCase("close") ||
							token.equalsIgnoreCase("high") || token.equalsIgnoreCase("low");
	}

	/**
	 * Creates an appropriate comparison rule given the left and right-hand
	 * values and the operator. If one of the parameters is missing (null) then
	 * the function returns null.
	 *
	 * @param operator
	 *            the comparison operator
	 * @param leftValue
	 *            the left hand side expression
	 * @param rightValue
	 *            the right hand side expression
	 * @return the corresponding comparison object
	 */
	public static Comparison createComparison(final ComparisonOperator operator, final Expression leftValue, final Expression rightValue) {
		// Any missing part yields null instead of a partial comparison. wrapCondition and
		// createCompound pass that null on.
		if ((operator == null) || (leftValue == null) || (rightValue == null)) {
			return null;
		}
		return new Comparison(operator, leftValue, rightValue);
	}

	/**
	 * Wraps the given comparison and returns the corresponding rule node
	 *
	 * @param condition
	 *            a specific comparison
	 * @return the rule node containing the input comparison
	 */
	public static RuleNode wrapCondition(final Comparison condition) {
		if (condition == null) {
			return null;
		}
		return new RuleNode(condition);
	}

	/**
	 * Creates a compound node if the operator and both rule nodes are not null
	 *
	 * @param operator
	 *            the logical operator
	 * @param leftRuleNode
	 *            the left hand side rule node
	 * @param rightRuleNode
	 *            the right hand side rule node
	 * @return the compound node
	 */
	public static RuleNode createCompound(final LogicalOperator operator, final RuleNode leftRuleNode, final RuleNode rightRuleNode) {
		if ((operator == null) || (leftRuleNode == null) || (rightRuleNode == null)) {
			return null;
		}
		return new RuleNode(operator, leftRuleNode, rightRuleNode);
	}

}
