package CVS.chartmonitor;

import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

/**
 * Finds the single comparisons in a rule that cannot be evaluated.
 */
public class AlgoIdRegistry {
    /**
     * Creates a view of the invalid comparisons in a rule.
     *
     * @param node the rule to be checked
     *
     * @return a view of the invalid comparisons in the rule
     */
    public ObjectListView buildView(RuleNode node) {
        return collectOperands(node).getView();
    }

    /**
     * Collects the invalid single comparisons in a rule.
     *
     * @param node the rule that should be explored
     *
     * @return the list of invalid comparisons in the rule
     */
    private ObjectList collectOperands(RuleNode node) {
        // Depth-first with the left side before the right, so reported comparisons keep their
        // order in the rule. Each one is reported by its toString text.
        ObjectList comparisons = new ObjectList();

        // Any node that is not SINGLE is treated as compound and must have both children.
        if (node.getType() == RuleKind.SINGLE) {
            Comparison comp = node.getSingle();

            if (!isValidComparison(comp)) {
                comparisons.add(comp.toString());
            }

        } else {
            RuleNode leftNode     = node.getLeft();
            ObjectList leftList = new ObjectList();
            leftList.addAll(collectOperands(leftNode).getView());
            comparisons.addAll(leftList.getView());
            RuleNode rightNode    = node.getRight();
            ObjectList rightList = new ObjectList();
            rightList.addAll(collectOperands(rightNode).getView());
            comparisons.addAll(rightList.getView());
        }

        return comparisons;
    }

    /**
     * Checks whether a comparison can be evaluated.
     *
     * @param comp the comparison to be checked
     *
     * @return true if the comparison is valid
     */
    private boolean isValidComparison(Comparison comp) {
        IndicatorRegistry ftdr    = IndicatorRegistry.getInstance();
        Expression         operand1 = comp.getLeft();
        Expression         operand2 = comp.getRight();

        // Classification works on the printed text of each operand, so two operands that print
        // alike count as identical.
        String op1     = operand1.toString();
        String op2     = operand2.toString();

        // the two sides of the comparison must not be textually identical
        if (op1.equals(op2)) {
            return false;
        }

        ContractList type1 = kindOf(op1);
        boolean       indicator1Available = false;

        // A dot inside parentheses is skipped, and only the last unnested dot counts. For example,
        // "abc(1.5).x" is cut to "abc(1.5)" before lookup.
        if (type1 == ContractList.INDICATOR) {
            // truncate the string at the last '.' outside parentheses
            int          dotIndex  = -1;
            int          length    = op1.length();
            String truncated = "";
            int          nesting   = 0;

            for (int i = 0; i < length; i++) {
                char chr = op1.charAt(i);
                if (chr == '(') {
                    nesting++;
                    continue;
                } else if (chr == ')') {
                    nesting--;
                    continue;
                } else if (chr != '.' || nesting != 0) {
                    continue;
                }

                dotIndex = i;
            }

            // With no unnested dot, or one at index 0, the text is looked up whole.
            if (dotIndex > 0) {
                truncated = op1.substring(0, dotIndex);
            } else {
                truncated = op1;
            }

            // An indicator counts as available only when its description builds a simple
            // indicator.
            AbstractIndicator indicator1 = ftdr.createFromDescription(truncated);
            indicator1Available = indicator1 != null && indicator1.isSimple();
        }

        ContractList type2 = kindOf(op2);
        boolean       indicator2Available = false;
        if (type2 == ContractList.INDICATOR) {
            // truncate the string at the last '.' outside parentheses
            int          dotIndex  = -1;
            int          length    = op2.length();
            String truncated = "";
            int          nesting   = 0;

            for (int i = 0; i < length; i++) {
                char chr = op2.charAt(i);
                if (chr == '(') {
                    nesting++;

                    continue;
                } else if (chr == ')') {
                    nesting--;

                    continue;
                } else if (chr != '.' || nesting != 0) {
                    continue;
                }

                dotIndex = i;
            }

            if (dotIndex > 0) {
                truncated = op2.substring(0, dotIndex);
            } else {
                truncated = op2;
            }

            AbstractIndicator indicator2 = ftdr.createFromDescription(truncated);
            indicator2Available = indicator2 != null && indicator2.isSimple();
        }

        // an indicator that is not simple cannot be compared with a chart
        // price or a simple indicator
        if (!indicator2Available && (type2 == ContractList.INDICATOR) &&
                ((type1 == ContractList.CHART_PRICE) || indicator1Available)) {
            return false;
        }

        // an indicator that is not simple cannot be compared with a chart
        // price or a simple indicator
        if (!indicator1Available && (type1 == ContractList.INDICATOR) &&
                ((type2 == ContractList.CHART_PRICE) || indicator2Available)) {
            return false;
        }

        // This is reached when either side is a price value, when both sides are non-simple
        // indicators, or when neither side is an indicator.
        return true;
    }

    /**
     * Determines whether the text is a valid chart price qualifier
     * (open, close, high or low).
     *
     * @param text the text to be checked
     *
     * @return true if this is a chart price operand
     */
    private boolean isChartPrice(String text) {
        // Case-insensitive, unlike the operator parsing. Any other text falls through to the price
        // value and indicator checks.
        return text.equalsIgnoreCase("open") || text.equalsIgnoreCase("close") ||
            text.equalsIgnoreCase("high") || text.equalsIgnoreCase("low");
    }

    /**
     * Determines whether the text is a constant price value (i.e. a string
     * made only of digits, '.', '^', '/', spaces and a leading sign).
     *
     * @param text the text to be checked
     *
     * @return true if this is a valid price value
     */
    private boolean isPriceValue(String text) {
        // A sign is allowed only at index 0, so "-1.5" passes but "1-5" does not. Any mix of the
        // allowed characters passes, such as "1..2".
        for (int i = 0, length = text.length(); i < length; i++) {
            char chr = text.charAt(i);

            if (Character.isDigit(chr) || (chr == '.') || (chr == '^') ||
                    (chr == '/') || (chr == ' ') ||
                    ((i == 0) && ((chr == '-') || (chr == '+')))) {
                continue;
            }

            return false;
        }

        return true;
    }

    /**
     * Determines the kind of the operand given the literal.
     *
     * @param text the literal text of the operand
     *
     * @return the type of the operand
     */
    private ContractList kindOf(String text) {
        // Order matters: chart price names are checked first, and anything that is neither a chart
        // price nor a price value is an indicator.
        if (isChartPrice(text)) {
            return ContractList.CHART_PRICE;
        }

        if (isPriceValue(text)) {
            return ContractList.PRICE_VALUE;
        }

        return ContractList.INDICATOR;
    }
}
