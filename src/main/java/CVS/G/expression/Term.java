package CVS.G.expression;

import java.util.Objects;

/** Term in a linear equation. */
public class Term {
    private String variableName;
    private double coefficient;

    /** An immutable object. */
    Term(LinearExpression linearExpression, double coefficient,
        String variableName) {
        // The owner must be non-null but is not kept. There are no setters, so the coefficient and
        // name are fixed at construction.
        Objects.requireNonNull(linearExpression);
        this.coefficient = coefficient;
        this.variableName = variableName;
    }

    /** Get the expression variable name. */
    public String getVariableName() {
        return variableName;
    }

    /** Get the coefficient. */
    public double getCoefficient() {
        return coefficient;
    }
}
