package CVS.G.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A formula as a formula column or block types it, parsed into an expression and evaluated.
 */
class FormulaExpressionTest {

    private static double evaluate(String formula, double x) {
        Expression2 expression = new Expression2(formula);
        expression.setVariableValue("x", x);
        return expression.evaluate();
    }

    @Test
    void aMinusAfterAnOperatorNegatesTheVariable() {
        assertEquals(-6.0, evaluate("2 * -x", 3), 1e-9);
    }

    @Test
    void twoMinusesCancel() {
        assertEquals(3.0, evaluate("- -x", 3), 1e-9);
    }
}
