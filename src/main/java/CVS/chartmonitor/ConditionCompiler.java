/*
 * Turns a RuleNode tree into executable Rule objects. buildRule walks the tree recursively. A
 * SINGLE node becomes one comparison rule, with each side converted into an Operand by
 * createOperand. A COMPOUND node becomes an AndRule or an OrRule over its two compiled children.
 * The ChartContext supplies the chart and the indicators that dotted names refer to.
 */
package CVS.chartmonitor;

/***
 * Compiles a parsed tree into one or more rules
 */
class ConditionCompiler {

    /**
     * Number tokens become constants, and the four price names, matched case-insensitively, become
     * bar-field operands. A dotted name becomes a reference to the indicator named by its head,
     * reading the part named by its tail. Any other expression or other text yields null.
     */
    private static Operand createOperand(final ChartContext context, final Expression expr) {

        if (expr instanceof NumberToken) {
            return new ConstantOperand(((NumberToken) expr).getValue());
        }
        if (expr instanceof TextToken) {
            // The same fixed difference, 1e-8, is passed to every non-constant operand.
            final double diff = 0.00000001;
            final String tmp = ((TextToken) expr).getText();
            if (tmp.equalsIgnoreCase("high")) {
                return new HighOperand(diff);
            }
            if (tmp.equalsIgnoreCase("low")) {
                return new LowOperand(diff);
            }
            if (tmp.equalsIgnoreCase("open")) {
                return new OpenOperand(diff);
            }
            if (tmp.equalsIgnoreCase("close")) {
                return new CloseOperand(diff);
            }
            return null;
        }
        if (expr instanceof DottedName) {
            final double diff = 0.00000001;
            final DottedName name = (DottedName) expr;
            return new ReferenceOperand(context.getIndicator(name.getHead()), name.getTail(), diff);
        }
        return null;
    }

    private static Rule createComparator(final CVS.chart.AbstractChart chart, final ComparisonOperator operator, final Operand leftOp, final Operand rightOp) {
        // The operator must be non-null, because a switch on a null enum throws
        // NullPointerException.
        switch (operator) {
            case EQUAL_TO:
                return new EqualToRule(leftOp, rightOp);
            case GREATER_THAN:
                return new GreaterThanRule(leftOp, rightOp);
            case GREATER_THAN_OR_EQUAL_TO:
                return new GreaterThanOrEqualToRule(leftOp, rightOp);
            case LESS_THAN:
                return new LessThanRule(leftOp, rightOp);
            case LESS_THAN_OR_EQUAL_TO:
                return new LessThanOrEqualToRule(leftOp, rightOp);
            case CROSS_OVER:
                // The cross rules also receive chart.getStartTime(), which CrossOverRule uses as
                // the series it asks for the bar before the current one.
                return new CrossOverRule(chart.getStartTime(), leftOp, rightOp);
            case CROSS_UNDER:
                return new CrossUnderRule(chart.getStartTime(), leftOp, rightOp);
            default:
                return null;
        }
    }
    
    private static Rule createLogicalRule(final LogicalOperator operator, final Rule left, final Rule right) {
        switch (operator) {
            case AND:
                return new AndRule(left, right);
            case OR:
                return new OrRule(left, right);
            default:
                return null;
        }
    }

    // ================== PACKAGE ============================

    /***
     * Transforms the node into one or more rules
     *
     * @param context
     *            the context to be used to build the rules
     * @param node
     *            the parsed tree
     * @return the actual rule
     */
    static Rule buildRule(final ChartContext context, final RuleNode node) {

        final CVS.chart.AbstractChart chart = context.getChart();
        // Without a chart no rule can be built, so the whole tree yields null.
        if (chart == null) {
            return null;
        }

        if (node.getType() == RuleKind.SINGLE) {
            final Comparison condition = node.getSingle();
            final Operand leftValue = createOperand(context, condition.getLeft());
            final Operand rightValue = createOperand(context, condition.getRight());
            return createComparator(chart, condition.getOperator(), leftValue, rightValue);
        }

        if (node.getType() == RuleKind.COMPOUND) {
            final Rule left = buildRule(context, node.getLeft());
            final Rule right = buildRule(context, node.getRight());
            return createLogicalRule(node.getOperator(), left, right);
        }

        return null;
    }

    /***
     * Rounds the value to the nearest multiple of the spacing
     *
     * @param value
     * @param spacing
     * @return the rounded value, or the value itself if spacing is zero or NaN
     */
    static double roundToStep(final double value, final double spacing) {
        if (Double.isNaN(value)) {
            return Double.NaN;
        }
        if (Math.abs(spacing) == 0.0 || Double.isNaN(spacing)) {
            return value;
        }
        // Example: value 10.37 with spacing 0.25 gives 41.48 steps, rounded to 41, so the result
        // is 10.25. A negative spacing of -0.25 gives the same result.
        return Math.round(value / spacing) * spacing;
    }

}
