package CVS.filter;

import java.util.Arrays;
import java.util.Collection;

/**
 * Kind of value a filter column holds; it decides which operators a rule on the column may use.
 */
public enum ColumnType {
    STRING,
    NUMBER,
    PRICE,
    TIMESTAMP,
    PROFIT_LOSS;

    /**
     * Text columns take every operator; the other kinds take the comparisons only.
     */
    public Collection getOperations() {
        return this == STRING ? AbstractFilter.stringOperators : AbstractFilter.numericOperators;
    }

    public static Collection allValues() {
        return Arrays.asList(Operator.values());
    }
}
