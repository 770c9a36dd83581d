/*
 * Common contract for expression tokens: a value, its expression text and an arity.
 */
package CVS.G.f.c.expression;

abstract public interface Evaluable {
    Object evaluate() throws EvaluationException;

    String toExpression();

    int getArity();
}
