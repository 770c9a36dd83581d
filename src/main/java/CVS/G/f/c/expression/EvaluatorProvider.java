/*
 * Supplies the OperatorEvaluator that compares an operand against another value.
 */
package CVS.G.f.c.expression;

public interface EvaluatorProvider {
    OperatorEvaluator getEvaluator();
}
