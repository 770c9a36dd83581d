/*
 * Expression node pairing an operator with one operand; it passes the operand's value to the
 * owning ExpressionTree for unary evaluation.
 */
package CVS.G.f.c.expression;

class OperatorExpression extends Expression {
    protected Operator operator;
    protected Expression operand;
    final ExpressionTree function;

    OperatorExpression(final ExpressionTree tree) {
        super();
        this.function = tree;
    }

    @Override
    public Object evaluate() throws EvaluationException {
        final Object value = this.operand.evaluate();
        return this.function.evaluateUnary(this.operator, value);
    }

    @Override
    public String toString() {
        // Prints the operator symbol, then the operand in square brackets: != over an operand
        // printing x gives !=[x].
        final StringBuffer buffer = new StringBuffer();

        buffer.append(this.operator);
        buffer.append('[');
        buffer.append(this.operand);
        buffer.append(']');

        return buffer.toString();
    }
}
