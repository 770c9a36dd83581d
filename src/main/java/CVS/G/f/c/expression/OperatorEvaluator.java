/*
 * Decides whether an operator holds between an operand and another operand, a number or a string.
 */
package CVS.G.f.c.expression;

public interface OperatorEvaluator {
    boolean apply(Operator operator, EvaluatorProvider operand1, EvaluatorProvider operand2);

    boolean apply(Operator operator, EvaluatorProvider operand1, Number operand2);

    boolean apply(Operator operator, EvaluatorProvider operand1, String operand2);
}
