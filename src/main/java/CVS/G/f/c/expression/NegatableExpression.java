/*
 * Base for expressions carrying a negation flag, false by default; subclasses supply evaluate.
 */
package CVS.G.f.c.expression;

abstract public class NegatableExpression implements Evaluable {
    @Override
    abstract public Object evaluate() throws EvaluationException;

    public boolean isNegated() {
        return this.negated;
    }

    public void setNegated(final boolean negated) {
        this.negated = negated;
    }

    protected boolean negated=false;
}
