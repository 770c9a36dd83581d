package CVS.filter;

import java.util.ArrayList;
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

    /**
     * The operators of getOperations as the condition editor lists them: the expression operators
     * with the same symbols.
     */
    public Collection getOperators() {
        return toExpressionOperators(getOperations());
    }

    /**
     * Every operator, text matches included, as expression operators.
     */
    public static Collection allValues() {
        return toExpressionOperators(Arrays.asList(Operator.values()));
    }

    private static Collection toExpressionOperators(Collection operators) {
        Collection result = new ArrayList(operators.size());
        for (Object operator : operators) {
            result.add(CVS.G.f.c.expression.Operator.fromSymbol(((Operator) operator).getSymbol()));
        }
        return result;
    }
}
