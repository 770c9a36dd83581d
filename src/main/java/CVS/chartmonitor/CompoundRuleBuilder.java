/*
 * Turns a list of UI condition rows into a RuleNode tree. buildCompoundRule flattens the rows into
 * one sequence of operators and comparisons. parseRange and parseWithOperator then split that
 * sequence recursively, trying OR before AND, so AND binds tighter.
 */
package CVS.chartmonitor;

import CVS.charts.settings.ConditionPanel;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

/** Parses UI condition rows into a structured compound rule AST with AND/OR precedence. */
public class CompoundRuleBuilder {

    private CompoundRuleBuilder() {
    }

    /**
     * Example: the sequence A, AND, B, OR, C splits at OR into (A AND B) and C, giving ((A AND B)
     * OR C). A range with no usable operator must be exactly one Comparison, or the result is
     * null.
     */
    private static RuleNode parseRange(ObjectListView items, int startIndex, int endIndex) {

        RuleNode rc = null;

        // try OR first (lowest precedence)

        rc = parseWithOperator(items, LogicalOperator.OR, startIndex, endIndex);
        if (rc != null) {
            return rc;
        }

        // try AND (higher precedence)

        rc = parseWithOperator(items, LogicalOperator.AND, startIndex, endIndex);
        if (rc != null) {
            return rc;
        }

        // otherwise, must be simple comparison

        if (startIndex != endIndex) {
            return rc;
        }

        Object unit = items.get(startIndex);
        if (unit == null) {
            return rc;
        }
        if (!(unit instanceof Comparison)) {
            return rc;
        }

        Comparison condition = (Comparison) unit;
        rc = ExpressionFactory.wrapCondition(condition);

        return rc;
    }

    // find first occurrence of operator within [startIndex, endIndex]
    // returns null if not found
    private static RuleNode parseWithOperator(ObjectListView items, LogicalOperator operator,
                                              int startIndex, int endIndex) {

        RuleNode rc = null;

        int operatorIndex = -1;
        // The split happens at the first occurrence, so A OR B OR C nests as (A OR (B OR C)).
        for (int i = startIndex; i <= endIndex; i++) {
            Object item = items.get(i);
            if (item == operator) {
                operatorIndex = i;
                break;
            }
        }
        // -1 means the operator was not found, and index 0 would leave no left side. If either
        // side fails to parse, null is returned and parseRange tries the next operator.
        if (operatorIndex <= 0) {
            return rc;
        }

        // need to have operator

        RuleNode leftex = parseRange(items, startIndex, operatorIndex - 1);
        RuleNode rightex = parseRange(items, operatorIndex + 1, endIndex);
        if (leftex == null || rightex == null) {
            return rc;
        }

        rc = ExpressionFactory.createCompound(operator, leftex, rightex);

        return rc;
    }

    /**
     * Builds a compound rule from a list of condition rows.
     */
    public static RuleNode buildCompoundRule(ObjectList rules) {

        RuleNode rc = null;

        ObjectList items = new ObjectList(rules.size() * 2 - 1);

        try {

            for (Object o : rules) {
                ConditionPanel item = (ConditionPanel) o;

                // add operator if present

                LogicalOperator itemOperator = item.getSelectedOperator();
                // A row's operator is placed before its comparison, so rows A and "AND B" become
                // A, AND, B.
                if (itemOperator != null) {
                    items.add(itemOperator);
                }

                // add comparison

                Expression dotNotation = ExpressionFactory.parseOperand(item.getCloseValue());
                Expression scaledNotation =
                        ExpressionFactory.parseScaledOperand(item.getEntryValue(), item.getSymbol());

                Comparison condition = ExpressionFactory.createComparison(
                        ComparisonOperator.fromLabel(item.getEnumValue()), dotNotation, scaledNotation);

                items.add(condition);
            }

            if (items.size() > 0) {
                // A malformed sequence gives null rather than an error.
                rc = parseRange(items.getView(), 0, items.size() - 1);
            }

        } catch (Exception e) {
            ErrorReporter.report(e, CompoundRuleBuilder.class, "CompoundRuleBuilder - buildCompoundRule");
        }

        // The temporary list is released whether or not parsing failed; an exception is reported
        // and leaves the result null.
        items.release();

        return rc;
    }
}
