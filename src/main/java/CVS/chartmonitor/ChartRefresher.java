/*
 * Translates between the text phrases used for rule operators and the ComparisonOperator and
 * LogicalOperator constants, in both directions. Each parse method and its matching format method
 * use the same phrases, so formatting a parsed phrase returns the same text for every phrase
 * listed here.
 */
package CVS.chartmonitor;

public class ChartRefresher {

    /**
     * Matching uses case-sensitive String.equals on the whole phrase, so "Equal to" or "equal to "
     * with a trailing space yields null, the same as a null or unknown input.
     */
    public static ComparisonOperator parseComparison(String string) {
        if (string == null) {
            return null;
        } else if (string.equals("equal to")) {
            return ComparisonOperator.EQUAL_TO;
        } else if (string.equals("greater than")) {
            return ComparisonOperator.GREATER_THAN;
        } else if (string.equals("greater than or equal to")) {
            return ComparisonOperator.GREATER_THAN_OR_EQUAL_TO;
        } else if (string.equals("less than")) {
            return ComparisonOperator.LESS_THAN;
        } else if (string.equals("less than or equal to")) {
            return ComparisonOperator.LESS_THAN_OR_EQUAL_TO;
        } else if (string.equals("cross over")) {
            return ComparisonOperator.CROSS_OVER;
        } else if (string.equals("cross under")) {
            return ComparisonOperator.CROSS_UNDER;
        } else {
            return null;
        }
    }

    public static String formatComparison(ComparisonOperator operator) {
        // A null operator gives an empty string, unlike a constant with no case below, which falls
        // to default and gives null.
        if (operator == null) {
            return "";
        }

        switch (operator) {
            case EQUAL_TO                :
                return "equal to";

            case GREATER_THAN            :
                return "greater than";

            case GREATER_THAN_OR_EQUAL_TO:
                return "greater than or equal to";

            case LESS_THAN               :
                return "less than";

            case LESS_THAN_OR_EQUAL_TO   :
                return "less than or equal to";

            case CROSS_OVER              :
                return "cross over";

            case CROSS_UNDER             :
                return "cross under";

            default                      :
                return null;
        }
    }

    /**
     * Accepts only the exact lowercase words "and" and "or"; "AND" or any other text yields null.
     */
    public static LogicalOperator parseLogical(String string) {
        if (string == null) {
            return null;
        } else if (string.equals("and")) {
            return LogicalOperator.AND;
        } else if (string.equals("or")) {
            return LogicalOperator.OR;
        } else {
            return null;
        }
    }

    public static String formatLogical(LogicalOperator operator) {
        // A null operator gives an empty string, while a constant without a case gives null
        // through the default branch.
        if (operator == null) {
            return "";
        }

        switch (operator) {
            case AND:
                return "and";

            case OR :
                return "or";

            default :
                return null;
        }
    }
}
